package app.camera.discovery;

import android.os.AsyncTask;

import app.camera.session.SessionManager;
import app.device.info.DeviceInfo;
import app.log.AppLogger;
import app.net.ResultCode;

import f.a.a.a.g0.h_2;
import f.a.a.a.g0.n;
import f.a.a.a.g0.q;
import f.a.a.a.h0.i_2;
import f.a.a.a.o0.i.m;
import f.a.a.a.o0.i.p;
import f.a.a.a.q0.o;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Logs into a discovered device; takes either [username, password] or nothing and then uses the
 * defaults.
 */
public abstract class LoginTask extends AsyncTask<String, Integer, DeviceWrapper> {

    public WeakReference<ProbeController> listener;
    public DeviceInfo device;
    public String username = null;
    public String password = null;

    public abstract String getLogTag();

    public abstract String getDefaultUsername();

    public abstract String getDefaultPassword();

    public abstract f.a.a.a.m createHost(DeviceInfo device);

    public abstract f.a.a.a.h0.p.f_2 createRequest(DeviceInfo device);


    @Override
    public DeviceWrapper doInBackground(final String... params) {
        DeviceWrapper deviceWrapper = new DeviceWrapper(this.device);
        String username = null;
        String password = null;
        // Any other argument count falls back to the defaults.
        if(params != null && params.length == 2) {
            username = params[0];
            password = params[1];
        } else {
            username = this.getDefaultUsername();
            password = this.getDefaultPassword();
        }

        this.username = username;
        this.password = password;
        // Stays 400 when no request is made or an IOException occurs.
        int httpStatus = 400;
        String responseBody = null;
        if(this.isCancelled()) {
            return null;
        }

        f.a.a.a.h0.n.a.a_2 mHostUtils = f.a.a.a.h0.n.a.f();
        mHostUtils.n = 5000;
        mHostUtils.m = 5000;
        m clientBuilder = new m();
        clientBuilder.E = mHostUtils.a();
        p loginClient = clientBuilder.a();
        p httpcl = clientBuilder.a();
        f.a.a.a.m httphost = this.createHost(this.device);
        final f.a.a.a.h0.p.f_2 httpreq = this.createRequest(this.device);
        f.a.a.a.t0.a hc = new f.a.a.a.t0.a();
        // A null host or request skips the network work, but parse and setResult still run.
        if(httphost != null && httpreq != null) {

            Timer timer = new Timer();
            try {
                // Abort the request if it takes longer than five seconds
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        f.a.a.a.h0.p.b_2 request = httpreq;
                        if (request != null) {
                            request.f();
                        }
                    }
                }, 5000L);
                f.a.a.a.o0.m.c loginResponse = loginClient.a(httphost, (f.a.a.a.p) httpreq, (f.a.a.a.t0.d_2) null);
                timer.cancel();

                int response1 = ((o) loginResponse.v()).c;
                // A 401 is answered with a digest response using the chosen credentials and sent
                // once through httpcl.
                if(response1 == 401) {
                    if(this.isCancelled()) {
                        return null;
                    }

                    f.a.a.a.e_2 authsc = loginResponse.b.d("WWW-Authenticate");
                    f.a.a.a.o0.h.d_2 digestAuth = new f.a.a.a.o0.h.d_2(f.a.a.a.c.b);
                    digestAuth.a(authsc);
                    q upCreds = new q(this.username, this.password);
                    f.a.a.a.e_2 authReq = digestAuth.a(upCreds, httpreq, hc);
                    httpreq.b_4.a(authReq);
                    f.a.a.a.o0.i.f_2 responseHandler = new f.a.a.a.o0.i.f_2();
                    timer = new Timer();

                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            f.a.a.a.h0.p.b_2 request = httpreq;
                            if (request != null) {
                                request.f();
                            }
                        }
                    }, 5000L);
                    // The response handler throws for error statuses, which the i_2 catch turns
                    // into that status.
                    responseBody = (String) httpcl.a(httphost, httpreq, responseHandler);
                    timer.cancel();
                    timer = null;
                    AppLogger.log(SessionManager.instance.context, this.getLogTag(), responseBody);
                    // Any body returned on the retry counts as success.
                    response1 = 200;
                }

                timer = null;
                httpStatus = response1;
            }
            catch (i_2 responseError) {
                httpStatus = responseError.b;
            }
            catch (h_2 | n authError) {
                // A malformed challenge or an authentication error maps to 401, which becomes
                // LOGIN_INVALID.
                httpStatus = 401;
            }
            catch (IOException e) {
            }

            // Stops a timer left scheduled when an exception skipped its cancel.
            if(timer != null) {
                timer.cancel();
            }
        }
        // Runs even when responseBody is null.
        this.device.parse(responseBody);
        if(httpStatus == 200) {
            // On success the credentials are stored in displayName and modelName.
            this.device.displayName = this.username;
            this.device.modelName = this.password;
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
                resultCode = ResultCode.LOGIN_INVALID;
                break;
            default:
                // Unexpected statuses are reported as BAD_REQUEST.
                resultCode = ResultCode.BAD_REQUEST;
        }

        this.device.setResult(resultCode);
        return deviceWrapper;
    }


    @Override
    public void onPostExecute(DeviceWrapper deviceWrapper) {
        if(!this.isCancelled() && this.listener != null && this.listener.get() != null) {
            // Called on every completion, whether the login succeeded or failed.
            this.listener.get().removeDevice(deviceWrapper);
        }
    }



}
