package app.device.hanwha.upgrade;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.ref.WeakRef;
import app.camera.session.SessionManager;

import f.a.a.a.g0.n;
import f.a.a.a.g0.q;
import f.a.a.a.h0.p.i_2;
import f.a.a.a.h0.p.j_2;
import f.a.a.a.o0.i.m;
import f.a.a.a.q0.o;
import f.a.a.a.r;

import java.io.IOException;
import java.nio.charset.Charset;

public class UpgradeCenterItemSettingsTask extends NetworkTask {
    public WeakRef<UpgradeCenterTaskCallback> callbackHolder;
    public Object extra;
    public WeakRef<UpgradeCenterItem> itemHolder;
    public UpgradeCenterItem.UpgradeCenterOperationTask operation;

    public interface UpgradeCenterTaskCallback {
        void onCapabilities(UpgradeCenterItemSettingsTask upgradeCenterItemSettingsTask, UpgradeCenterItem upgradeCenterItem, String body);

        void onError(UpgradeCenterItemSettingsTask upgradeCenterItemSettingsTask, UpgradeCenterItem upgradeCenterItem, UpgradeCenterItem.UpgradeCenterOperationTask upgradeCenterOperationTask, ResultCode resultCode);

        void onSuccess(UpgradeCenterItemSettingsTask upgradeCenterItemSettingsTask, UpgradeCenterItem upgradeCenterItem, UpgradeCenterItem.UpgradeCenterOperationTask upgradeCenterOperationTask, Object obj, String body);
    }

    public class Result extends NetworkResult {
        public String body;

        public Result() {
        }

        public String getBody() {
            return this.body;
        }
    }

    @Override
    public String getTag() {
        return "UpgradeCenterItemSettingsTask";
    }

    @Override
    public NetworkResult createResponse() {
        return new Result();
    }

    public UpgradeCenterItemSettingsTask(UpgradeCenterItem upgradeCenterItem, UpgradeCenterItem.UpgradeCenterOperationTask upgradeCenterOperationTask, Object obj, UpgradeCenterTaskCallback upgradeCenterTaskCallback) {
        super(Integer.valueOf(0));
        this.itemHolder = new WeakRef<>(upgradeCenterItem);
        this.operation = upgradeCenterOperationTask;
        this.callbackHolder = new WeakRef<>(upgradeCenterTaskCallback);
        this.extra = obj;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    @Override
    public String getUrl() {
        UpgradeCenterItem upgradeCenterItem = this.itemHolder.get();
        return upgradeCenterItem != null ? upgradeCenterItem.getRequestBody(this.operation, this.extra) : "";
    }

    @Override
    public String getMethod() {
        UpgradeCenterItem upgradeCenterItem = this.itemHolder.get();
        return upgradeCenterItem != null ? upgradeCenterItem.getHttpMethod(this.operation) : "";
    }

    public Result buildResult() {
        String url = getUrl();
        String method = getMethod();
        String body = null;
        if (url == null) {
            return null;
        }
        Result result = new Result();
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) SessionManager.instance.context.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            f.a.a.a.h0.n.a.a_2 configBuilder = f.a.a.a.h0.n.a.f();
            configBuilder.n = 5000;
            configBuilder.m = 5000;
            int methodIndex = -1;
            m clientBuilder = new m();
            clientBuilder.E = configBuilder.a();
            f.a.a.a.o0.i.p plainClient = clientBuilder.a();
            f.a.a.a.t0.a httpContext = new f.a.a.a.t0.a();
            f.a.a.a.m host = null;
            if (!(this.itemHolder == null || this.itemHolder.get() == null || this.itemHolder.get().getAddress() == null)) {
                host = new f.a.a.a.m(this.itemHolder.get().getAddress(), 80, "http");
            }
            int hashCode = method.hashCode();
            if (hashCode != 79599) {
                if (hashCode == 2461856 && method.equals("POST")) {
                    methodIndex = 0;
                }
            } else if (method.equals("PUT")) {
                methodIndex = 1;
            }

            j_2 request;
            if (methodIndex == 0) {
                request = new f.a.a.a.h0.p.h_2(url);
            } else if (methodIndex != 1) {
                request = new f.a.a.a.h0.p.f_2(url);
            } else {
                request = new i_2(url);
            }
            String userName = "";
            String password = "";
            if (this.itemHolder.get() != null) {
                userName = this.itemHolder.get().getUserName();
                password = this.itemHolder.get().getPassword();
            }
            f.a.a.a.o0.i.e_2 credentialsProvider = new f.a.a.a.o0.i.e_2();
            q credentials = new q(userName, password);
            credentialsProvider.a(f.a.a.a.g0.f_2.i, credentials);
            m authClientBuilder = new m();
            authClientBuilder.E = configBuilder.a();
            authClientBuilder.y = credentialsProvider;
            f.a.a.a.o0.i.p authClient = authClientBuilder.a();
            int statusCode;
            try {
                r response;
                if (host == null) {
                    response = authClient.a(request);
                } else {
                    response = authClient.a(host, (f.a.a.a.p) request, (f.a.a.a.t0.d_2) null);
                }
                // On 401, answer the challenge with a digest header and send the request again.
                if (((o) response.v()).c == 401) {
                    f.a.a.a.e_2 challenge = response.d("WWW-Authenticate");
                    if (challenge != null) {
                        f.a.a.a.o0.h.d_2 authScheme = new f.a.a.a.o0.h.d_2(f.a.a.a.c.b);
                        try {
                            authScheme.a(challenge);
                        } catch (n e) {
                            e.printStackTrace();
                        }
                        q retryCredentials = new q(userName, password);
                        try {
                            f.a.a.a.e_2 authHeader = authScheme.a(retryCredentials, request, httpContext);
                            request.b_4.a(authHeader);
                        } catch (f.a.a.a.g0.h_2 e) {
                            e.printStackTrace();
                        }
                        try {
                            response = plainClient.a(host, request);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                statusCode = ((o) response.v()).c;
                f.a.a.a.j_2 entity = response.t();
                if (entity != null) {
                    try {
                        body = f.a.a.a.v0.c.a(entity, Charset.forName("UTF-8"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                statusCode = 400;
            }
            if (statusCode != 200) {
                result.setResponseCode(statusCode != 400 ? statusCode != 401 ? ResultCode.REFRESH_FAILURE : ResultCode.AUTH_FAILURE
                        : ResultCode.BAD_REQUEST);
            } else {
                result.setResponseCode(ResultCode.SUCCESS);
                if (body != null) {
                    result.body = body;
                }
            }
            return result;
        }
        result.setResponseCode(ResultCode.NETWORK_FAILURE);
        return result;
    }

    @Override
    public void onPostExecute(Object obj) {
        Result result = (Result) obj;
        if (!isCancelled()) {
            ResultCode resultCode = null;
            if (result == null || !result.isSuccess()) {
                if (result != null) {
                    resultCode = result.getResponseCode();
                }
                UpgradeCenterTaskCallback upgradeCenterTaskCallback = this.callbackHolder.get();
                if (upgradeCenterTaskCallback != null) {
                    upgradeCenterTaskCallback.onError(this, this.itemHolder.get(), this.operation, resultCode);
                }
            } else if (this.operation == UpgradeCenterItem.UpgradeCenterOperationTask.UpgradeCenterOperation_Task_Item_Get_Capabilities) {
                UpgradeCenterTaskCallback upgradeCenterTaskCallback2 = this.callbackHolder.get();
                if (upgradeCenterTaskCallback2 != null) {
                    upgradeCenterTaskCallback2.onCapabilities(this, this.itemHolder.get(), result.getBody());
                }
            } else {
                UpgradeCenterTaskCallback upgradeCenterTaskCallback3 = this.callbackHolder.get();
                if (upgradeCenterTaskCallback3 != null) {
                    upgradeCenterTaskCallback3.onSuccess(this, this.itemHolder.get(), this.operation, this.extra, result.getBody());
                }
            }
        }
    }

    @Override
    public NetworkResult doInBackground(Void[] voidArr) {
        return buildResult();
    }
}
