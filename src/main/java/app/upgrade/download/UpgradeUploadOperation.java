package app.upgrade.download;

import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.net.NetworkResult;
import app.net.ResultCode;
import app.ref.DataListener;
import app.ref.Logger;
import app.ref.MathUtils;
import app.ref.MultipartBody;
import app.ref.ProgressRequestBody;
import debuglog.AppLogger;

import f.a.a.a.g0.q;
import f.a.a.a.o0.i.m;
import f.a.a.a.o0.i.p;
import f.a.a.a.q0.o;

import j.a0;
import j.b0;
import j.c0;
import j.e0;
import j.f0;
import j.h0;
import j.j0;
import j.l0;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs one firmware upload for a single upgrade target in the background and reports idle,
 * progress, success or error through the queue's callback.
 */
public class UpgradeUploadOperation extends DownloadTask<UpgradeUploadOperation.UploadResult> implements TransferCallback {
    public int progress;

    /**
     * Both the owning item and the listener are held weakly, so callers that read them must check
     * get() for null.
     */
    public WeakReference<UpgradeCenterItem> managerRef;
    public WeakReference<UploadListener> listenerRef;
    public UploadParams params;
    public UpgradeCenterItem.UpgradeTarget upgradeInfo;

    /**
     * Carries only the ResultCode set by the upload path; it adds nothing to NetworkResult.
     */
    public class UploadResult extends NetworkResult {

    }

    /**
     * Plain holder of one upload's settings. The key doubles as the operation's identity in the
     * queue registry.
     */
    public static class UploadParams {
        public String key;
        public String filePath;
        public String host;
        public long timeoutSeconds;

        public String name;
        public String fileName;

        public String url;
        public String method;

        public boolean useAlternateUpload;
        public boolean multipart;
        public boolean streamResponse;

        /**
         * Writes every field except host and the three flags. The catch block in uploadFile calls
         * it.
         */
        public void logParams(){
            AppLogger.log("DEBUG_LOG", "---------UpgradeCenterOperation_Upload_Object---------");
            AppLogger.log("DEBUG_LOG", "key = "+key);
            AppLogger.log("DEBUG_LOG", "fileURL = "+filePath);
            AppLogger.log("DEBUG_LOG", "timeoutInSeconds = "+timeoutSeconds);
            AppLogger.log("DEBUG_LOG", "name = "+name);
            AppLogger.log("DEBUG_LOG", "fileName = "+fileName);
            AppLogger.log("DEBUG_LOG", "URL = "+url);
            AppLogger.log("DEBUG_LOG", "method = "+method);
            AppLogger.log("DEBUG_LOG", "---------UpgradeCenterOperation_Upload_Object---------");
        }

        public UploadParams(String key, String filePath, String host, long timeoutSeconds, String name, String fileName, String url, String method, boolean useAlternateUpload, boolean multipart, boolean streamResponse) {
            this.key = key;
            this.filePath = filePath;
            this.host = host;
            this.timeoutSeconds = timeoutSeconds;
            this.name = name;
            this.fileName = fileName;
            this.url = url;
            this.method = method;

            this.useAlternateUpload = useAlternateUpload;
            this.multipart = multipart;
            this.streamResponse = streamResponse;
        }
    }

    public UpgradeUploadOperation(UploadParams params, UpgradeCenterItem manager, UploadListener listener, UpgradeCenterItem.UpgradeTarget upgradeInfo) {
        super();
        this.params = params;
        this.managerRef = new WeakReference<>(manager);
        this.listenerRef = new WeakReference<>(listener);
        this.upgradeInfo = upgradeInfo;
    }

    /**
     * Returns params.key, so two operations with the same key share one registry slot.
     */
    @Override
    public String getLocalPath() {
        return params.key;
    }

    /**
     * Forwards only changed percentages, so repeated callbacks with the same value reach the UI
     * once. The listener is cast to UploadQueue, so any other UploadListener fails here.
     */
    public void updateProgress(int totalInt) {
        if (totalInt != progress) {
            if (listenerRef != null) {
                UploadQueue queue = (UploadQueue) listenerRef.get();
                if (queue.callbackRef.get() != null) {
                    queue.callbackRef.get().setItemProgress(managerRef.get(), upgradeInfo, totalInt);
                }
            }
            progress = totalInt;
        }
    }

    @Override
    public UploadResult doInBackground(Void... voids) {
        UploadQueue queue = (UploadQueue) listenerRef.get();
        if (queue.callbackRef.get() != null) {
            queue.callbackRef.get().onItemIdle(managerRef.get(), upgradeInfo);
        }
        UploadResult result = null;
        try {
            // The flag picks the OkHttp-style client with its own auth setup; otherwise the digest
            // handshake in doHttpRequest runs.
            if(params.useAlternateUpload){
                result = uploadFile(params, managerRef.get().getUserName(), managerRef.get().getPassword());
            }else{
                result = doHttpRequest(params, managerRef.get().getUserName(), managerRef.get().getPassword());
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onPostExecute(UploadResult result) {
        boolean success = result.isSuccess();
        if (this.listenerRef != null) {
            if (success) {
                UploadQueue queue = (UploadQueue) listenerRef.get();
                queue.registry.operations.remove(getLocalPath());
                if (queue.callbackRef.get() != null) {
                    queue.callbackRef.get().handleItemUpdate(managerRef.get(), upgradeInfo);
                }
            }else{
                UploadQueue queue = (UploadQueue) listenerRef.get();
                queue.registry.operations.remove(getLocalPath());
                if (queue.callbackRef.get() != null) {
                    queue.callbackRef.get().handleUploadError(managerRef.get(), upgradeInfo);
                }
            }
        }

        this.listenerRef = null;
    }

    /**
     * Two-round exchange. The first request is expected to return 401 with a WWW-Authenticate
     * challenge. The second request resends the same method with the computed authorization header
     * and the file body. Any first status other than 401 leaves the result FAILURE.
     */
    public final UploadResult doHttpRequest(final UploadParams params, String user, String pass){
        UploadResult upResult = new UploadResult();
        ResultCode result = ResultCode.FAILURE;

        // Connect and socket waits are both 5000 ms, separate from the overall timeoutSeconds
        // abort below.
        f.a.a.a.h0.n.a.a_2 timeout = f.a.a.a.h0.n.a.f();
        timeout.n = 5000;
        timeout.m = 5000;
        m http = new m();
        http.E = timeout.a();

        // Two clients come from one builder so each round uses its own connection handling.
        p firstHTTP = http.a();
        p secondHTTP = http.a();
        f.a.a.a.t0.a inst = new f.a.a.a.t0.a();
        f.a.a.a.m host = new f.a.a.a.m(params.host, 80, "http");
        f.a.a.a.h0.p.j_2 httpMethod;
        String methodPath = params.method;
        // The switch on the string hash maps "POST" to 0 and "PUT" to 1. Any other method,
        // including lowercase, keeps 65535 and falls to the third request type.
        char c = 65535;
        switch (methodPath.hashCode()) {
            case 79599:
                if (methodPath.equals("PUT")) {
                    c = 1;
                    break;
                }
                break;
            case 2461856:
                if (methodPath.equals("POST")) {
                    c = 0;
                    break;
                }
                break;
        }
        if (c == 0) {
            httpMethod = new f.a.a.a.h0.p.h_2(params.url);
        } else if (c != 1) {
            httpMethod = new f.a.a.a.h0.p.f_2(params.url);
        } else {
            httpMethod = new f.a.a.a.h0.p.i_2(params.url);
        }
        // aborts the request once the timeout has passed; set to null after each cancel
        Timer pTimer = new Timer();
        try {
            // Aborts the request after timeoutSeconds, for example 30 s gives 30000 ms. The timer
            // is nulled after cancel so the catch block does not cancel it twice.
            pTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    httpMethod.f();
                }
            }, params.timeoutSeconds * 1000);
            f.a.a.a.o0.m.c firstResponse = firstHTTP.a(host, httpMethod, (f.a.a.a.t0.d_2) null);
            pTimer.cancel();
            pTimer = null;

            o code = (o) firstResponse.v();
            if(code.c == 401){
                f.a.a.a.e_2 authMeth = firstResponse.b.d("WWW-Authenticate");

                f.a.a.a.o0.h.d_2 auth = new f.a.a.a.o0.h.d_2(f.a.a.a.c.b);
                auth.a(authMeth);
                f.a.a.a.e_2 resp = auth.a(new q(user, pass), httpMethod, inst);
                httpMethod.b_4.a(resp);
                boolean ok = false;
                // Only entity-carrying methods get the file attached. For the fallback type ok
                // stays false, so no second request is sent and the result stays FAILURE.
                if (httpMethod instanceof f.a.a.a.h0.p.d_2) {
                    f.a.a.a.h0.p.d_2 entityHTTP = (f.a.a.a.h0.p.d_2) httpMethod;
                    File file = new File(this.params.filePath);

                    if (file.exists()) {
                        f.a.a.a.h0.o.c entityBuilder = new f.a.a.a.h0.o.c();
                        entityBuilder.a = null;
                        entityBuilder.b = null;
                        entityBuilder.c = null;
                        entityBuilder.d = null;
                        entityBuilder.e = null;
                        entityBuilder.f_3 = null;
                        // Only the file field is set, so the entity streams the file as-is.
                        // ProgressHttpEntity wraps it so that written bytes go through this
                        // TransferCallback.
                        entityBuilder.f_3 = file;
                        f.a.a.a.j_2 fEnt = entityBuilder.a();
                        entityHTTP.i = new ProgressHttpEntity(fEnt, this);
                        ok = true;
                    }

                }
                if(ok) {
                    httpMethod.a("Accept", "*/*");
                    httpMethod.a("Content-type", "application/x-www-form-urlencoded");

                    pTimer = new Timer();
                    pTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            httpMethod.f();
                        }
                    }, params.timeoutSeconds * 1000);
                    f.a.a.a.o0.m.c secondResponse = secondHTTP.a(host, httpMethod, (f.a.a.a.t0.d_2) null);
                    pTimer.cancel();
                    pTimer = null;

                    o codeAuth = (o) secondResponse.v();
                    // A 200 with a null entity keeps FAILURE. Statuses other than 400 and 401 map
                    // to REFRESH_FAILURE.
                    switch (codeAuth.c){
                        case 200:
                            f.a.a.a.j_2 entity = secondResponse.t();
                            if (entity != null) {
                                String response = f.a.a.a.v0.c.a(entity, Charset.forName("UTF-8"));
                                result = managerRef.get().sendRequest(upgradeInfo, null, response);
                            }
                            break;
                        case 400:
                            result = ResultCode.BAD_REQUEST;
                            break;
                        case 401:
                            result = ResultCode.AUTH_FAILURE;
                            break;
                        default:
                            result = ResultCode.REFRESH_FAILURE;
                            break;
                    }

                }
            }
        } catch (Exception ex) {
            // Stops the pending abort timer so it cannot fire on a request that has already
            // failed.
            if (pTimer != null) {
                pTimer.cancel();
            }
            ex.printStackTrace();
            result = ResultCode.FAILURE;
        }
        upResult.setResponseCode(result);
        return upResult;
    }

    /**
     * Does nothing and returns FAILURE when fileName is null or the file is missing. Only a 2xx
     * status counts as success before the body is handed on.
     */
    public final UploadResult uploadFile(final UploadParams params, String user, String pass) {
        final UploadResult result = new UploadResult();

        ResultCode responseResult = ResultCode.FAILURE;
        try {
            if(params.fileName != null) {
                c0 client = MathUtils.createClient(user, pass, params.timeoutSeconds);

                f0.a request;
                ProgressRequestBody body;
                File file = new File(params.filePath);
                if(file.exists()) {
                    if (this.params.multipart) {
                        MultipartBody.Builder uploadReq = new MultipartBody.Builder();
                        uploadReq.setType(b0.b);
                        h0 fileBody = new h0(a0.b("application/octet-stream"), file);
                        uploadReq.addFormDataPart(params.name, params.fileName, fileBody);
                        if (uploadReq.parts.isEmpty()) {
                            throw new IllegalStateException("Multipart body must have at least one part.");
                        }
                        // The last two arguments pass this operation as the transfer callback for
                        // the multipart body.
                        MultipartBody requestBody = new MultipartBody(uploadReq.boundary, uploadReq.type, uploadReq.parts, true, this);
                        body = new ProgressRequestBody(requestBody, new ProgressRequestBody.ProgressListener() {
                            @Override
                            public void onProgress(long bytes, long totalBytes) {
                                // Converts bytes to a whole percent, for example 512 of 2048 gives
                                // 25. A totalBytes of 0 gives NaN, which the int cast turns into
                                // 0.
                                updateProgress((int) ((double) bytes / totalBytes * 100.0));
                            }
                        });

                    } else {
                        h0  reqBody = new h0(a0.b("application/octet-stream"), file);
                        body = new ProgressRequestBody(reqBody, new ProgressRequestBody.ProgressListener() {
                            @Override
                            public void onProgress(long bytes, long totalBytes) {
                                updateProgress((int) ((double) bytes / totalBytes * 100.0));
                            }
                        });
                    }
                    f0.a builder2 = new f0.a();
                    builder2.a(params.url);
                    builder2.a(this.params.method, body);
                    request = builder2;
                    j.j_2 call = client.a(request.a());
                    e0 response = (e0) call;
                    j0 resp = response.a();
                    int statusCode = resp.d;
                    boolean success = statusCode >= 200 && statusCode < 300;
                    responseResult = success ? ResultCode.SUCCESS : ResultCode.FAILURE;
                    if (responseResult == ResultCode.SUCCESS) {
                        boolean streamed = this.params.streamResponse;
                        if (streamed) {
                            // Streamed chunks go to setItemFiles as they arrive. If readResponse
                            // returns false, the plain body is still read below.
                            streamed = MathUtils.readResponse(resp, new DataListener() {
                                @Override
                                public void onData(List<String> data) {
                                    if (data != null) {
                                        Logger.INSTANCE.logFormatted(Logger.LogType.CC_LOG_TYPE_UPGRADE_CENTER, "onRecievedData : %s", Arrays.toString(data.toArray()));
                                    }

                                    if (listenerRef != null && listenerRef.get() != null) {
                                        UploadQueue queue = (UploadQueue) listenerRef.get();
                                        if (queue.callbackRef.get() != null) {
                                            queue.callbackRef.get().setItemFiles(managerRef.get(), upgradeInfo, data);
                                        }
                                    }
                                }
                            });
                        }
                        // fall back to the plain body when the response was not streamed
                        if (!streamed) {
                            l0 responseBody = resp.h;
                            if (responseBody != null) {
                                String bodyResp = responseBody.s();
                                // The final result comes from the manager's parse of the body, so
                                // a 2xx reply can still end as a non-success code.
                                responseResult = managerRef.get().sendRequest(upgradeInfo, resp, bodyResp);
                            }

                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Logs the full parameter set with the exception message. The outcome is always
            // reported as FAILURE.
            AppLogger.log("DEBUG_LOG", "--------------UpgradeCenterOperation_Upload--------------");
            params.logParams();
            AppLogger.log("DEBUG_LOG", ex.getMessage());
            AppLogger.log("DEBUG_LOG", "IMPORTANT THIS MAY BE CAUSED WITH USING A SHITTY CONNECTION SPEED - TRY CHANGING TO 5.0 GHZ");

            AppLogger.log("DEBUG_LOG", "--------------UpgradeCenterOperation_Upload--------------");
            responseResult = ResultCode.FAILURE;
        }
        result.setResponseCode(responseResult);
        return result;
    }



}
