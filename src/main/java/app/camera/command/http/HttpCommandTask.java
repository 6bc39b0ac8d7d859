/*
 * Runs one HTTP command against a camera in the background and hands the outcome to the manager's
 * listener. The constructor captures the URL, method, optional body and content type, a request
 * code and whether to add device headers. doInBackground calls sendRequest, which checks
 * connectivity, builds the request, sends it with the manager's credentials, answers one 401
 * digest challenge by hand, and maps the final status into an HttpCommandResult. onPostExecute
 * passes that result and the request id to the manager's listener unless the task was cancelled.
 */
package app.camera.command.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.log.AppLogger;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.ref.AppUtils;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.AuthenticationException;
import cz.msebera.android.httpclient.auth.MalformedChallengeException;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.auth.DigestScheme;
import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;

import java.io.IOException;

public class HttpCommandTask extends NetworkTask {
    public final static String TAG = HttpCommandTask.class.getSimpleName();

    public String url = null;
    public String requestBody;
    public ContentType bodyType;
    public CameraCommandManager manager = null;
    public Context context = null;
    public String requestId = null;
    public String httpMethod = null;
    public int resultCode = 0;
    /**
     * Drives both usesAuthHeaders and whether sendRequest adds the Authorization and X-Device-ID
     * headers.
     */
    public boolean sendDeviceHeaders;

    @Override
    public String getTag() {
        return HttpCommandTask.TAG;
    }

    /**
     * getMethod and getUrl both return null; sendRequest reads the httpMethod and url fields
     * directly.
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

    public HttpCommandTask(String commandUrl, Context commandContext, CameraCommandManager commandManager, String cmdRequestId, String cmdHttpMethod, String rqBody, ContentType bType, int requestCode, boolean sendAuthHeader) {
        super(5);
        this.url = commandUrl ;
        this.context = commandContext ;
        this.manager = commandManager ;
        this.requestId = cmdRequestId ;
        this.httpMethod = cmdHttpMethod ;
        this.requestBody = rqBody ;
        this.bodyType = bType ;
        // Not an HTTP status: it is the caller's request code, copied into HttpCommandResult.code
        // only when the request returns 200.
        this.resultCode = requestCode ;
        this.sendDeviceHeaders = sendAuthHeader ;
    }

    @Override
    public void onPostExecute(Object resultObj) {
        HttpCommandResult result = (HttpCommandResult) resultObj;
        // A cancelled task reports nothing, so the listener never sees a result for it.
        if (!this.isCancelled()) {
            CameraCommandManager commandManager = this.manager;
            String action = this.requestId;
            AppLogger.log(commandManager.context, "CameraCommandManager", "CameraCommandManager handleResponseForAction");
            // The request id arrives as the action, for example reboot from
            // CameraCommandManager.reboot; if url was null, result is null here.
            commandManager.listener.handleResponse(result, action);
        }
    }

    @Override
    public NetworkResult doInBackground(Object[] params) {
        return this.sendRequest();
    }

    /**
     * Returns null when url is null. Otherwise the result is SUCCESS with the body on HTTP 200, or
     * one failure code: NETWORK_FAILURE without a connected network, FAILURE when no request could
     * be built, BAD_REQUEST for 400 or an I/O error on the first send, AUTH_FAILURE for 401 or a
     * body containing Error, REFRESH_FAILURE for anything else.
     */
    public HttpCommandResult sendRequest() {
        HttpCommandResult response = null;
        String requestBodyData = null;
        if (this.url != null) {
            response = (HttpCommandResult)this.createResponse();
            // The service name string is the value of Context.CONNECTIVITY_SERVICE.
            ConnectivityManager cmManager = (ConnectivityManager)this.context.getSystemService("connectivity");
            NetworkInfo networkInfo = cmManager.getActiveNetworkInfo();
            ResultCode result;
            // No active network, or one not connected, skips all HTTP work.
            if (networkInfo != null && networkInfo.isConnected()) {
                RequestConfig.Builder hostutils = RequestConfig.custom();
                // Both timeouts are 5000 ms, and they reach both timeoutClient and credsClient.
                hostutils.setConnectTimeout(5000);
                hostutils.setSocketTimeout(5000);
                HttpClientBuilder timeoutBuilder = HttpClientBuilder.create();
                timeoutBuilder.setDefaultRequestConfig(hostutils.build());
                timeoutBuilder.build();
                CloseableHttpClient timeoutClient = timeoutBuilder.build();
                HttpRequestBase httpreq = null;
                // Used only as the context for computing the digest header.
                BasicHttpContext localContext = new BasicHttpContext();

                // A null method means GET; an unrecognised method string leaves httpreq null,
                // which ends in FAILURE.
                if (this.httpMethod != null) {
                    if (this.httpMethod.equals("GET")) {
                        httpreq = new HttpGet(this.url);
                    } else if (this.httpMethod.equals("POST")) {
                        HttpPost httppost = new HttpPost(this.url);
                        try {
                            if (this.requestBody != null) {
                                StringEntity reqEntity = new StringEntity(this.requestBody, this.bodyType);
                                httppost.setEntity(reqEntity);
                            }

                            httpreq = httppost;
                        } catch (Exception entityError) {
                            // the request stays unset when the body can't be built
                        }
                    } else if (this.httpMethod.equals("PUT")) {
                        HttpPut httpput = new HttpPut(this.url);
                        try {
                            if (this.requestBody != null) {
                                StringEntity reqEntity1 = new StringEntity(this.requestBody, this.bodyType);
                                httpput.setEntity(reqEntity1);
                            }

                            httpreq = httpput;
                        } catch (Exception entityError) {
                            // the request stays unset when the body can't be built
                        }
                    }
                } else {
                    httpreq = new HttpGet(this.url);
                }

                if(httpreq != null) {

                    if(this.sendDeviceHeaders) {
                        ((HttpRequestBase) httpreq).setHeader("Authorization", AppLogger.getAuthorizationHeader(this.context));
                        ((HttpRequestBase) httpreq).setHeader("X-Device-ID", AppLogger.getDeviceId(this.context));
                    }

                    // Credentials always come from the manager's rebootTag and rebootValue,
                    // whatever the command, so they must be set before the task runs.
                    UsernamePasswordCredentials cc = new UsernamePasswordCredentials(this.manager.rebootTag, this.manager.rebootValue);

                    BasicCredentialsProvider mCredsProvider;
                    mCredsProvider = new BasicCredentialsProvider();
                    // AuthScope.ANY lets credsClient offer these credentials to any host and realm
                    // that challenges.
                    mCredsProvider.setCredentials(AuthScope.ANY, cc);

                    HttpClientBuilder credsBuilder = HttpClientBuilder.create();
                    credsBuilder.setDefaultCredentialsProvider(mCredsProvider);
                    credsBuilder.setDefaultRequestConfig(hostutils.build());
                    CloseableHttpClient credsClient = credsBuilder.build();

                    int statusCode;
                    try {
                        // credsClient can answer a challenge itself through its credentials
                        // provider; a 401 that still comes back is answered by hand below.
                        HttpResponse res = credsClient.execute(httpreq);
                        if (res.getStatusLine().getStatusCode() == 401) {
                            // Answer the digest challenge and retry
                            Header authRequest = res.getFirstHeader("WWW-Authenticate");
                            // The digest is computed with the ASCII charset from the server's
                            // WWW-Authenticate header.
                            DigestScheme mAuthenticationHandler = new DigestScheme(Consts.ASCII);

                            try {
                                mAuthenticationHandler.processChallenge(authRequest);
                            } catch (MalformedChallengeException challengeError) {
                                // Challenge and header errors are only printed; the retry still
                                // goes out, possibly without an Authorization header, and its
                                // status decides the result.
                                challengeError.printStackTrace();
                            }

                            try {
                                Header request = mAuthenticationHandler.authenticate(cc, (HttpRequest) httpreq, localContext);
                                ((HttpRequestBase) httpreq).addHeader(request);
                            } catch (AuthenticationException authError) {
                                authError.printStackTrace();
                            }

                            try {
                                // The retry uses timeoutClient; both attempts carry the 5000 ms
                                // timeouts.
                                res = timeoutClient.execute(httpreq);
                            } catch (IOException retryError) {
                                // If the retry throws, res keeps the first 401 response, so the
                                // result becomes AUTH_FAILURE.
                                retryError.printStackTrace();
                            }
                        }

                        // Taken from the retried response when a 401 was answered, otherwise from
                        // the first one.
                        statusCode = res.getStatusLine().getStatusCode();
                        HttpEntity entity = res.getEntity();
                        if(entity != null) {
                            try {
                                // Reads the whole body as text; a read failure leaves
                                // requestBodyData null and the status as it was.
                                requestBodyData = AppUtils.INSTANCE.readStreamToString(entity.getContent());
                            } catch (IOException readError) {
                                readError.printStackTrace();
                            }

                            if(requestBodyData != null) {
                                AppLogger.log(this.context, TAG, requestBodyData);
                                // Example: a 200 reply whose body contains Error becomes 401 and
                                // so AUTH_FAILURE; the match is case-sensitive.
                                if(requestBodyData.contains("Error")) {
                                    statusCode = 401;
                                }
                            }
                        }
                    } catch (IOException e) {
                        // Any I/O failure of the first send, a timeout included, counts as 400 and
                        // maps to BAD_REQUEST.
                        statusCode = 400;
                    }

                    // Only a 200 puts the body into the result; failures return with body null and
                    // code 0.
                    if (statusCode == 200) {
                        response.setResponseCode(ResultCode.SUCCESS);
                        response.body = requestBodyData;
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
                            // Example: 403 or 500 become REFRESH_FAILURE.
                            result = ResultCode.REFRESH_FAILURE;
                    }
                } else {
                    result = ResultCode.FAILURE;
                }
            } else {
                result = ResultCode.NETWORK_FAILURE;
            }

            // Every failure path sets its code here before the shared return.
            response.setResponseCode(result);
        }

        return response;
    }
}
