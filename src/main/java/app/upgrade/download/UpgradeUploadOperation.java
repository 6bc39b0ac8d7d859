/*
 * Uploads one local file to a device over HTTP as a background task and reports its progress and
 * outcome to the manager held by an UploadScheduler. doInBackground first marks the item idle,
 * then runs one of two paths: doHttpRequest, which uses Apache HttpClient and a digest challenge
 * with two requests, or uploadFile, which sends a single OkHttp request. Progress from either path
 * goes through updateProgress, which forwards a percentage only when it changes. onPostExecute
 * then removes the task from the scheduler's queue by its key, reports success or failure, and
 * clears listenerRef so that later callbacks go nowhere.
 */
package app.upgrade.download;

import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.net.NetworkResult;
import app.net.ResultCode;
import app.ref.DataListener;
import app.ref.Logger;
import app.ref.MathUtils;
import app.ref.ProgressRequestBody;
import app.log.AppLogger;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.entity.EntityBuilder;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.impl.auth.DigestScheme;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UpgradeUploadOperation extends DownloadTask<UpgradeUploadOperation.UploadResult> implements TransferCallback {
    /**
     * Last percentage passed on by updateProgress; it starts at 0, so a first callback of 0 is not
     * forwarded.
     */
    public int progress;

    /**
     * Weak references keep neither the item nor the scheduler alive, and get() returns null once
     * they are collected. This managerRef is the item passed as an argument to each manager
     * callback; the manager that receives those callbacks is the scheduler's own managerRef.
     */
    public WeakReference<UpgradeCenterItem> managerRef;
    /**
     * Set to null at the end of onPostExecute, after which updateProgress and the streaming data
     * callback no longer reach the manager.
     */
    public WeakReference<UploadListener> listenerRef;
    public UploadParams params;
    public UpgradeCenterItem.UpgradeTarget upgradeInfo;

    /**
     * Adds nothing to NetworkResult; both upload paths fill it only through setResponseCode, and
     * onPostExecute reads it only through isSuccess.
     */
    public class UploadResult extends NetworkResult {

    }

    /**
     * Settings for one upload. host, with the fixed port 80, is used only by doHttpRequest;
     * fileName, multipart and streamResponse are used only by uploadFile; useAlternateUpload
     * chooses between those two methods.
     */
    public static class UploadParams {
        /**
         * Also serves as the task's local path, which is the entry removed from the scheduler's
         * tasks when the upload finishes.
         */
        public String key;
        public String filePath;
        public String host;
        /**
         * In doHttpRequest it becomes the delay of an abort timer in milliseconds, so 30 gives
         * 30000; in uploadFile it is handed to MathUtils.createClient.
         */
        public long timeoutSeconds;

        public String name;
        public String fileName;

        public String url;
        public String method;

        public boolean useAlternateUpload;
        public boolean multipart;
        public boolean streamResponse;

        /**
         * Logs key, path, timeout, names, url and method, but not host or the three flags;
         * uploadFile calls it when it catches an exception.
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

    /**
     * params and upgradeInfo are held directly, while manager and listener are held only through
     * weak references.
     */
    public UpgradeUploadOperation(UploadParams params, UpgradeCenterItem manager, UploadListener listener, UpgradeCenterItem.UpgradeTarget upgradeInfo) {
        super();
        this.params = params;
        this.managerRef = new WeakReference<>(manager);
        this.listenerRef = new WeakReference<>(listener);
        this.upgradeInfo = upgradeInfo;
    }

    @Override
    public String getLocalPath() {
        return params.key;
    }

    /**
     * Forwards only changed percentages, so repeated callbacks with the same value reach the UI
     * once. The listener is cast to UploadScheduler, so any other UploadListener fails here.
     */
    @Override
    public void updateProgress(int totalInt) {
        if (totalInt != progress) {
            // Null once onPostExecute has run, so progress that arrives after completion is
            // dropped, though the progress field is still updated.
            if (listenerRef != null) {
                UploadScheduler queue = (UploadScheduler) listenerRef.get();
                if (queue.managerRef.get() != null) {
                    // Passes this operation's own item and target, with the new percentage, to the
                    // scheduler's manager.
                    queue.managerRef.get().setItemProgress(managerRef.get(), upgradeInfo, totalInt);
                }
            }
            progress = totalInt;
        }
    }

    @Override
    public UploadResult doInBackground(Void... voids) {
        // Uses the same cast as updateProgress; the scheduler's manager learns the item is idle
        // before any network work begins.
        UploadScheduler queue = (UploadScheduler) listenerRef.get();
        if (queue.managerRef.get() != null) {
            queue.managerRef.get().onItemIdle(managerRef.get(), upgradeInfo);
        }
        UploadResult result = null;
        // Both upload methods catch their own exceptions, so this catch covers failures outside
        // them, such as a collected item when its credentials are read; either way onPostExecute
        // receives a non-null result.
        try {
            // Credentials are read from the item on each run; the flag picks the OkHttp path, and
            // otherwise the digest path runs.
            if(params.useAlternateUpload){
                result = uploadFile(params, managerRef.get().getUserName(), managerRef.get().getPassword());
            }else{
                result = doHttpRequest(params, managerRef.get().getUserName(), managerRef.get().getPassword());
            }

        }catch (Exception e){
            e.printStackTrace();
            result = new UploadResult();
            result.setResponseCode(ResultCode.FAILURE);
        }
        return result;
    }

    @Override
    public void onPostExecute(UploadResult result) {
        boolean success = result.isSuccess();
        // Both outcomes first remove this task from the scheduler's queue by its key, then report
        // through handleItemUpdate on success or handleUploadError on failure.
        if (this.listenerRef != null) {
            if (success) {
                UploadScheduler queue = (UploadScheduler) listenerRef.get();
                queue.queue.tasks.remove(getLocalPath());
                if (queue.managerRef.get() != null) {
                    queue.managerRef.get().handleItemUpdate(managerRef.get(), upgradeInfo);
                }
            }else{
                UploadScheduler queue = (UploadScheduler) listenerRef.get();
                queue.queue.tasks.remove(getLocalPath());
                if (queue.managerRef.get() != null) {
                    queue.managerRef.get().handleUploadError(managerRef.get(), upgradeInfo);
                }
            }
        }

        // Marks the operation as finished; any later progress or data callback sees null and
        // returns without calling the manager.
        this.listenerRef = null;
    }

    /**
     * Sends the same request object twice: first with no body and no credentials to obtain a
     * digest challenge, then with the Authorization header and the file. Only a 401 on the first
     * send leads on; any other first status leaves the result FAILURE.
     */
    public final UploadResult doHttpRequest(final UploadParams params, String user, String pass){
        UploadResult upResult = new UploadResult();
        ResultCode result = ResultCode.FAILURE;

        // These 5000 ms connect and socket limits apply to each connection and read, while the
        // Timer below bounds each whole send separately.
        RequestConfig.Builder timeout = RequestConfig.custom();
        timeout.setConnectTimeout(5000);
        timeout.setSocketTimeout(5000);
        HttpClientBuilder http = HttpClientBuilder.create();
        http.setDefaultRequestConfig(timeout.build());

        // Both clients share the builder's config; the first sends the challenge request and the
        // second the authenticated upload.
        CloseableHttpClient firstHTTP = http.build();
        CloseableHttpClient secondHTTP = http.build();
        // Only DigestScheme.authenticate uses this context; both execute calls pass a null
        // context.
        BasicHttpContext inst = new BasicHttpContext();
        HttpHost host = new HttpHost(params.host, 80, "http");
        HttpRequestBase httpMethod;
        String methodPath = params.method;
        // Becomes 0 for POST and 1 for PUT, since both the hash and equals must match; any other
        // method string, including lowercase ones, keeps this value and falls through to GET
        // below.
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
            httpMethod = new HttpPost(params.url);
        } else if (c != 1) {
            httpMethod = new HttpGet(params.url);
        } else {
            httpMethod = new HttpPut(params.url);
        }
        // aborts the request once the timeout has passed; set to null after each cancel
        Timer pTimer = new Timer();
        try {
            pTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Aborting from the timer thread makes the blocked execute throw, which lands
                    // in the catch below and yields FAILURE.
                    httpMethod.abort();
                }
            }, params.timeoutSeconds * 1000);
            CloseableHttpResponse firstResponse = firstHTTP.execute(host, httpMethod, (HttpContext) null);
            // Cancelling as soon as execute returns keeps the timer from aborting the same request
            // object during its second send; nulling it tells the catch that no timer is pending.
            pTimer.cancel();
            pTimer = null;

            StatusLine code = firstResponse.getStatusLine();
            if(code.getStatusCode() == 401){
                Header authMeth = firstResponse.getFirstHeader("WWW-Authenticate");

                // The challenge from WWW-Authenticate is parsed into the scheme, which then builds
                // an Authorization header from it, the credentials, and the request's method and
                // URI.
                DigestScheme auth = new DigestScheme(Consts.ASCII);
                auth.processChallenge(authMeth);
                Header resp = auth.authenticate(new UsernamePasswordCredentials(user, pass), httpMethod, inst);
                // The header goes onto the same request object that is sent again below.
                httpMethod.addHeader(resp);
                boolean ok = false;
                if (httpMethod instanceof HttpEntityEnclosingRequestBase) {
                    HttpEntityEnclosingRequestBase entityHTTP = (HttpEntityEnclosingRequestBase) httpMethod;
                    File file = new File(this.params.filePath);

                    // A missing file leaves ok false, so no second request is made and the result
                    // stays FAILURE.
                    if (file.exists()) {
                        // Only the file is set, so the entity streams the file as-is.
                        // ProgressHttpEntity wraps it so that written bytes go through this
                        // TransferCallback.
                        HttpEntity fEnt = EntityBuilder.create().setFile(file).build();
                        entityHTTP.setEntity(new ProgressHttpEntity(fEnt, this));
                        ok = true;
                    }

                }
                if(ok) {
                    httpMethod.addHeader("Accept", "*/*");
                    httpMethod.addHeader("Content-type", "application/x-www-form-urlencoded");

                    // A new Timer is created because a cancelled java.util.Timer cannot schedule
                    // further tasks.
                    pTimer = new Timer();
                    pTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            httpMethod.abort();
                        }
                    }, params.timeoutSeconds * 1000);
                    CloseableHttpResponse secondResponse = secondHTTP.execute(host, httpMethod, (HttpContext) null);
                    pTimer.cancel();
                    pTimer = null;

                    StatusLine codeAuth = secondResponse.getStatusLine();
                    // For 200, the UTF-8 body goes to the item's sendRequest and its ResultCode
                    // becomes the result, while a 200 without a body stays FAILURE; 400, a
                    // repeated 401 and any other status map to fixed codes.
                    switch (codeAuth.getStatusCode()){
                        case 200:
                            HttpEntity entity = secondResponse.getEntity();
                            if (entity != null) {
                                String response = EntityUtils.toString(entity, Charset.forName("UTF-8"));
                                // null stands where uploadFile passes the OkHttp Response, as this
                                // path has none.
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
            // pTimer is non-null only if the exception came after a timer was created and before
            // it was cancelled, for example from execute or an abort, so a pending abort is
            // stopped here.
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
     * Sends one OkHttp request carrying the file, either as a multipart form or as a raw body. A
     * null fileName or a missing file returns FAILURE without contacting the host.
     */
    public final UploadResult uploadFile(final UploadParams params, String user, String pass) {
        final UploadResult result = new UploadResult();

        ResultCode responseResult = ResultCode.FAILURE;
        try {
            if(params.fileName != null) {
                // Credentials and timeout go to MathUtils.createClient, so authentication and time
                // limits depend on the client it returns.
                OkHttpClient client = MathUtils.createClient(user, pass, params.timeoutSeconds);

                Request.Builder request;
                ProgressRequestBody body;
                File file = new File(params.filePath);
                if(file.exists()) {
                    if (this.params.multipart) {
                        // Builds a single form part named params.name, with params.fileName as its
                        // filename and the file as octet-stream content.
                        MultipartBody.Builder uploadReq = new MultipartBody.Builder();
                        uploadReq.setType(MultipartBody.FORM);
                        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                        uploadReq.addFormDataPart(params.name, params.fileName, fileBody);
                        MultipartBody requestBody = uploadReq.build();
                        body = new ProgressRequestBody(requestBody, new ProgressRequestBody.ProgressListener() {
                            @Override
                            public void onProgress(long bytes, long totalBytes) {
                                // Percentage of bytes written over the total: 512 of 2048 gives
                                // 0.25 * 100 = 25. A zero total makes 0/0 NaN, which casts to 0.
                                updateProgress((int) ((double) bytes / totalBytes * 100.0));
                            }
                        });

                    } else {
                        RequestBody  reqBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                        body = new ProgressRequestBody(reqBody, new ProgressRequestBody.ProgressListener() {
                            @Override
                            public void onProgress(long bytes, long totalBytes) {
                                updateProgress((int) ((double) bytes / totalBytes * 100.0));
                            }
                        });
                    }
                    Request.Builder builder2 = new Request.Builder();
                    builder2.url(params.url);
                    // The method string goes to OkHttp unchanged, whereas doHttpRequest maps it to
                    // POST, PUT or GET.
                    builder2.method(this.params.method, body);
                    request = builder2;
                    Call call = client.newCall(request.build());
                    Response resp = call.execute();
                    int statusCode = resp.code();
                    // Any 2xx counts as success for now; a non-2xx leaves FAILURE and the body is
                    // not read.
                    boolean success = statusCode >= 200 && statusCode < 300;
                    responseResult = success ? ResultCode.SUCCESS : ResultCode.FAILURE;
                    if (responseResult == ResultCode.SUCCESS) {
                        boolean streamed = this.params.streamResponse;
                        if (streamed) {
                            // The return value of readResponse replaces streamed, so a false from
                            // it sends control to the plain-body fallback below. Each data batch
                            // is logged and passed to setItemFiles while the scheduler is still
                            // attached.
                            streamed = MathUtils.readResponse(resp, new DataListener() {
                                @Override
                                public void onData(List<String> data) {
                                    if (data != null) {
                                        Logger.INSTANCE.logFormatted(Logger.LogType.CC_LOG_TYPE_UPGRADE_CENTER, "onRecievedData : %s", Arrays.toString(data.toArray()));
                                    }

                                    if (listenerRef != null && listenerRef.get() != null) {
                                        UploadScheduler queue = (UploadScheduler) listenerRef.get();
                                        if (queue.managerRef.get() != null) {
                                            queue.managerRef.get().setItemFiles(managerRef.get(), upgradeInfo, data);
                                        }
                                    }
                                }
                            });
                        }
                        // fall back to the plain body when the response was not streamed
                        if (!streamed) {
                            ResponseBody responseBody = resp.body();
                            if (responseBody != null) {
                                String bodyResp = responseBody.string();
                                // The code from sendRequest replaces SUCCESS; with a null body,
                                // the SUCCESS from the status check stands.
                                responseResult = managerRef.get().sendRequest(upgradeInfo, resp, bodyResp);
                            }

                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception logs the params and message for diagnosis and ends as FAILURE.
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
