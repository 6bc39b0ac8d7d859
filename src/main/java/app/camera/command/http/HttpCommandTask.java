package app.camera.command.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.log.AppLogger;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.ref.AppUtils;

import f.a.a.a.g0.n;
import f.a.a.a.g0.q;
import f.a.a.a.h0.p.h_2;
import f.a.a.a.h0.p.i_2;
import f.a.a.a.h0.p.j_2;
import f.a.a.a.m0.f_2;
import f.a.a.a.m0.k_2;
import f.a.a.a.o0.i.e_2;
import f.a.a.a.o0.i.m;
import f.a.a.a.o0.i.p;
import f.a.a.a.q0.o;
import f.a.a.a.r;

import java.io.IOException;

/**
 * One-shot HTTP command against a camera, with a single digest-auth retry on 401.
 */
public class HttpCommandTask extends NetworkTask {
    public final static String TAG = HttpCommandTask.class.getSimpleName();

    public String url = null;
    public String requestBody;
    public f_2 bodyType;
    public CameraCommandManager manager = null;
    public Context context = null;
    public String requestId = null;
    public String httpMethod = null;
    public int resultCode = 0;
    public boolean sendDeviceHeaders;

    @Override
    public String getTag() {
        return HttpCommandTask.TAG;
    }

    /**
     * Method and URL come from the fields set in the constructor, not from these overrides.
     */
    @Override
    public String getMethod() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public boolean usesAuthHeaders() {
        return this.sendDeviceHeaders;
    }

    @Override
    public NetworkResult createResponse() {
        return new HttpCommandResult();
    }

    public HttpCommandTask(String commandUrl, Context commandContext, CameraCommandManager commandManager, String cmdRequestId, String cmdHttpMethod, String rqBody, f_2 bType, int requestCode, boolean sendAuthHeader) {
        // The value 5 is passed through to NetworkTask unchanged.
        super(5);
        this.url = commandUrl ;
        this.context = commandContext ;
        this.manager = commandManager ;
        this.requestId = cmdRequestId ;
        this.httpMethod = cmdHttpMethod ;
        this.requestBody = rqBody ;
        this.bodyType = bType ;
        this.resultCode = requestCode ;
        this.sendDeviceHeaders = sendAuthHeader ;
    }

    @Override
    public void onPostExecute(Object resultObj) {
        HttpCommandResult result = (HttpCommandResult) resultObj;
        // Cancelled tasks never notify the manager's listener.
        if (!this.isCancelled()) {
            CameraCommandManager commandManager = this.manager;
            String action = this.requestId;
            AppLogger.log(commandManager.context, "CameraCommandManager", "CameraCommandManager handleResponseForAction");
            // Assumes manager and its listener are non-null; a null either throws here on the UI
            // thread.
            commandManager.listener.onCommandResponse(result, action);
        }
    }

    @Override
    public NetworkResult doInBackground(Void[] params) {
        return this.sendRequest();
    }

    /**
     * Returns null when url is null; otherwise always returns a result whose response code is set.
     */
    public HttpCommandResult sendRequest() {
        HttpCommandResult response = null;
        String requestBodyData = null;
        if (this.url != null) {
            response = (HttpCommandResult)this.createResponse();
            // Assumes context is non-null; connectivity is checked before any request is built.
            ConnectivityManager cmManager = (ConnectivityManager)this.context.getSystemService("connectivity");
            NetworkInfo networkInfo = cmManager.getActiveNetworkInfo();
            ResultCode result;
            // Without an active connected network the result is NETWORK_FAILURE and no request is
            // sent.
            if (networkInfo != null && networkInfo.isConnected()) {
                f.a.a.a.h0.n.a.a_2 hostutils = f.a.a.a.h0.n.a.f();
                // Both timeouts are 5000 ms, and they only reach timeoutClient; credsClient is
                // built without them.
                hostutils.n = 5000;
                hostutils.m = 5000;
                m timeoutBuilder = new m();
                timeoutBuilder.E = hostutils.a();
                timeoutBuilder.a();
                p timeoutClient = timeoutBuilder.a();
                j_2 httpreq = null;
                f.a.a.a.t0.a localContext = new f.a.a.a.t0.a();

                // A null method means GET; an unrecognized method leaves httpreq null and gives
                // FAILURE.
                if (this.httpMethod != null) {
                    if (this.httpMethod.equals("GET")) {
                        httpreq = new f.a.a.a.h0.p.f_2(this.url);
                    } else if (this.httpMethod.equals("POST")) {
                        h_2 httppost = new h_2(this.url);
                        try {
                            if (this.requestBody != null) {
                                k_2 reqEntity = new k_2(this.requestBody, this.bodyType);
                                httppost.i = reqEntity;
                            }

                            httpreq = httppost;
                        } catch (Exception entityError) {
                            // the request stays unset when the body can't be built
                        }
                    } else if (this.httpMethod.equals("PUT")) {
                        i_2 httpput = new i_2(this.url);
                        try {
                            if (this.requestBody != null) {
                                k_2 reqEntity1 = new k_2(this.requestBody, this.bodyType);
                                httpput.i = reqEntity1;
                            }

                            httpreq = httpput;
                        } catch (Exception entityError) {
                            // the request stays unset when the body can't be built
                        }
                    }
                } else {
                    httpreq = new f.a.a.a.h0.p.f_2(this.url);
                }

                if(httpreq != null) {

                    if(this.sendDeviceHeaders) {
                        ((j_2) httpreq).b("Authorization", AppLogger.getAuthorizationHeader(this.context));
                        ((j_2) httpreq).b("X-Device-ID", AppLogger.getDeviceId(this.context));
                    }

                    // Digest credentials come from the manager's rebootTag and rebootValue, so
                    // reboot() must set them before this runs.
                    q cc = new q(this.manager.rebootTag, this.manager.rebootValue);

                    e_2 mCredsProvider;
                    mCredsProvider = new e_2();
                    mCredsProvider.a(f.a.a.a.g0.f_2.i, cc);

                    m credsBuilder = new m();
                    credsBuilder.y = mCredsProvider;
                    p credsClient = credsBuilder.a();

                    int statusCode;
                    try {
                        r res = credsClient.a(httpreq);
                        // On a 401 the challenge is parsed and the request is re-sent once with an
                        // Authorization header.
                        if (((o)res.v()).c == 401) {
                            // Answer the digest challenge and retry
                            f.a.a.a.e_2 authRequest = res.d("WWW-Authenticate");
                            f.a.a.a.o0.h.d_2 mAuthenticationHandler = new f.a.a.a.o0.h.d_2(f.a.a.a.c.b);

                            try {
                                mAuthenticationHandler.a(authRequest);
                            } catch (n challengeError) {
                                challengeError.printStackTrace();
                            }

                            try {
                                // If the challenge could not be parsed, the auth error is caught
                                // and the retry goes out without credentials.
                                f.a.a.a.e_2 request = mAuthenticationHandler.a(cc, (f.a.a.a.p) httpreq, localContext);
                                ((j_2) httpreq).b_4.a(request);
                            } catch (f.a.a.a.g0.h_2 authError) {
                                authError.printStackTrace();
                            }

                            try {
                                // The retry uses timeoutClient, so only the second attempt carries
                                // the 5000 ms timeouts.
                                res = timeoutClient.a(httpreq);
                            } catch (IOException retryError) {
                                retryError.printStackTrace();
                            }
                        }

                        statusCode = ((o) res.v()).c;
                        f.a.a.a.j_2 entity = res.t();
                        if(entity != null) {
                            try {
                                requestBodyData = AppUtils.readStreamToString(entity.h());
                            } catch (IOException readError) {
                                readError.printStackTrace();
                            }

                            if(requestBodyData != null) {
                                AppLogger.log(this.context, TAG, requestBodyData);
                                // Any body containing "Error" is treated as an auth failure, even
                                // when the HTTP status was 200.
                                if(requestBodyData.contains("Error")) {
                                    statusCode = 401;
                                }
                            }
                        }
                    } catch (IOException e) {
                        // Any I/O failure, including during the retry, is reported as BAD_REQUEST.
                        statusCode = 400;
                    }

                    if (statusCode == 200) {
                        response.setResponseCode(ResultCode.SUCCESS);
                        response.body = requestBodyData;
                        // code echoes the caller's request code (-1 for reboot), not the HTTP
                        // status.
                        response.code = resultCode;
                        return response;
                    }

                    switch(statusCode) {
                        case 400:
                            result = ResultCode.BAD_REQUEST;
                            break;
                        case 401:
                            result = ResultCode.AUTH_FAILURE;
                            break;
                        default:
                            // Any other status, such as 403 or 500, maps to REFRESH_FAILURE.
                            result = ResultCode.REFRESH_FAILURE;
                    }
                } else {
                    result = ResultCode.FAILURE;
                }
            } else {
                result = ResultCode.NETWORK_FAILURE;
            }

            response.setResponseCode(result);
        }

        return response;
    }
}
