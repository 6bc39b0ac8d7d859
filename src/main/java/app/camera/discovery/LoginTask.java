/*
 * Logs in to one discovered camera in the background using HTTP digest authentication and records
 * the outcome on its DeviceInfo. Subclasses supply the host, the request, default credentials and
 * a log tag. doInBackground takes a username and password from its two parameters or from those
 * defaults, sends the request under a five-second abort timer, and on a 401 answers the digest
 * challenge and sends again. The reply body is parsed into the device, the status becomes a
 * ResultCode, and onPostExecute hands the wrapped device to the ProbeController's removeDevice
 * while it is still reachable.
 */
package app.camera.discovery;

import android.os.AsyncTask;

import app.camera.session.SessionManager;
import app.device.info.DeviceInfo;
import app.log.AppLogger;
import app.net.ResultCode;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.auth.AuthenticationException;
import cz.msebera.android.httpclient.auth.MalformedChallengeException;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.AbstractExecutionAwareRequest;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.auth.DigestScheme;
import cz.msebera.android.httpclient.impl.client.BasicResponseHandler;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public abstract class LoginTask extends AsyncTask<String, Integer, DeviceWrapper> {

    /**
     * Weak, so the controller can be collected; onPostExecute skips the callback once it is gone.
     */
    public WeakReference<ProbeController> listener;
    public DeviceInfo device;
    public String username = null;
    public String password = null;

    public abstract String getLogTag();

    public abstract String getDefaultUsername();

    public abstract String getDefaultPassword();

    public abstract HttpHost createHost(DeviceInfo device);

    public abstract HttpGet createRequest(DeviceInfo device);


    @Override
    public DeviceWrapper doInBackground(final String... params) {
        DeviceWrapper deviceWrapper = new DeviceWrapper(this.device);
        String username = null;
        String password = null;
        // Exactly two parameters override the defaults; any other count, one included, falls back
        // to both defaults.
        if(params != null && params.length == 2) {
            username = params[0];
            password = params[1];
        } else {
            username = this.getDefaultUsername();
            password = this.getDefaultPassword();
        }

        this.username = username;
        this.password = password;
        // Starts at 400, so a missing host or request, or a swallowed IOException, ends as
        // BAD_REQUEST.
        int httpStatus = 400;
        String responseBody = null;
        // A cancelled task returns null; AsyncTask then calls onCancelled instead of
        // onPostExecute.
        if(this.isCancelled()) {
            return null;
        }

        RequestConfig.Builder mHostUtils = RequestConfig.custom();
        mHostUtils.setConnectTimeout(5000);
        mHostUtils.setSocketTimeout(5000);
        HttpClientBuilder clientBuilder = HttpClientBuilder.create();
        clientBuilder.setDefaultRequestConfig(mHostUtils.build());
        CloseableHttpClient loginClient = clientBuilder.build();
        // Both clients come from one builder and share the five-second connect and socket
        // timeouts: loginClient sends first, httpcl sends the authenticated request.
        CloseableHttpClient httpcl = clientBuilder.build();
        HttpHost httphost = this.createHost(this.device);
        final HttpGet httpreq = this.createRequest(this.device);
        BasicHttpContext hc = new BasicHttpContext();
        if(httphost != null && httpreq != null) {

            // The timer runs on its own thread; its abort makes execute throw an IOException,
            // caught below, which leaves the status at 400.
            Timer timer = new Timer();
            try {
                // Abort the request if it takes longer than five seconds
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        AbstractExecutionAwareRequest request = httpreq;
                        if (request != null) {
                            request.abort();
                        }
                    }
                }, 5000L);
                CloseableHttpResponse loginResponse = loginClient.execute(httphost, (HttpRequest) httpreq, (HttpContext) null);
                timer.cancel();

                int response1 = loginResponse.getStatusLine().getStatusCode();
                // Any other first status, 200 included, is taken as final with no body read, so
                // responseBody stays null.
                if(response1 == 401) {
                    if(this.isCancelled()) {
                        return null;
                    }

                    Header authsc = loginResponse.getFirstHeader("WWW-Authenticate");
                    DigestScheme digestAuth = new DigestScheme(Consts.ASCII);
                    // A malformed challenge throws MalformedChallengeException and a digest
                    // failure AuthenticationException; both end as 401 and LOGIN_INVALID.
                    digestAuth.processChallenge(authsc);
                    UsernamePasswordCredentials upCreds = new UsernamePasswordCredentials(this.username, this.password);
                    Header authReq = digestAuth.authenticate(upCreds, httpreq, hc);
                    // The same request object is sent again with the computed Authorization header
                    // added.
                    httpreq.addHeader(authReq);
                    BasicResponseHandler responseHandler = new BasicResponseHandler();
                    // A new timer is needed because the first was cancelled, and a cancelled Timer
                    // cannot be scheduled again.
                    timer = new Timer();

                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            AbstractExecutionAwareRequest request = httpreq;
                            if (request != null) {
                                request.abort();
                            }
                        }
                    }, 5000L);
                    // The response handler throws for error statuses, which the HttpResponseException catch turns
                    // into that status.
                    responseBody = (String) httpcl.execute(httphost, httpreq, responseHandler);
                    timer.cancel();
                    timer = null;
                    AppLogger.log(SessionManager.instance.context, this.getLogTag(), responseBody);
                    // Reaching here means the handler saw a status below 300, so it is recorded as
                    // 200.
                    response1 = 200;
                }

                // Nulled so the cleanup after the catches skips it; when an exception jumps past
                // this, the timer is still set and is cancelled there.
                timer = null;
                httpStatus = response1;
            }
            catch (HttpResponseException responseError) {
                // Example: the authenticated request gets 403, the handler throws, and 403 maps to
                // BAD_REQUEST through the default branch.
                httpStatus = responseError.getStatusCode();
            }
            catch (AuthenticationException | MalformedChallengeException authError) {
                httpStatus = 401;
            }
            catch (IOException e) {
            }

            if(timer != null) {
                timer.cancel();
            }
        }
        // parse runs on every outcome, with a null body whenever no authenticated reply was read.
        this.device.parse(responseBody);
        if(httpStatus == 200) {
            // On success the credentials are stored in label and model.
            this.device.label = this.username;
            this.device.model = this.password;
        }

        ResultCode resultCode;
        switch (httpStatus) {
            case 200:
                resultCode = ResultCode.SUCCESS;
                break;
            case 400:
                resultCode = ResultCode.BAD_REQUEST;
                break;
            case 401:
                // Only 401 means wrong credentials; every other status but 200 becomes
                // BAD_REQUEST.
                resultCode = ResultCode.LOGIN_INVALID;
                break;
            default:
                resultCode = ResultCode.BAD_REQUEST;
        }

        this.device.setResult(resultCode);
        return deviceWrapper;
    }


    @Override
    public void onPostExecute(DeviceWrapper deviceWrapper) {
        if(!this.isCancelled() && this.listener != null && this.listener.get() != null) {
            // The wrapper is passed on whatever the outcome; the result code sits on its wrapped
            // device.
            this.listener.get().removeDevice(deviceWrapper);
        }
    }



}
