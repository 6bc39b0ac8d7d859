/*
 * Sends one HTTP request to an upgrade-center item and reports the outcome through a callback. The
 * constructor starts the task on the shared thread pool, where doInBackground calls buildResult;
 * onPostExecute then runs on the main thread and picks onError, onCapabilities or onSuccess. The
 * item supplies the URL, method, address and credentials for the chosen operation. Both item and
 * callback are held weakly, so a collected item yields empty strings and a collected callback is
 * skipped. A 401 reply is retried once with a digest header, and the final status is mapped to a
 * ResultCode.
 */
package app.device.hanwha.upgrade;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.ref.WeakRef;
import app.camera.session.SessionManager;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpHost;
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
import cz.msebera.android.httpclient.impl.auth.DigestScheme;
import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.nio.charset.Charset;

public class UpgradeCenterItemSettingsTask extends NetworkTask {
    /**
     * Held weakly so a pending request does not keep the receiver alive; if it has been collected,
     * no callback is made.
     */
    public WeakRef<UpgradeCenterTaskCallback> callbackHolder;
    /**
     * Opaque value passed to the item when building the URL and handed back unchanged in
     * onSuccess.
     */
    public Object extra;
    /**
     * Read several times during buildResult; any of those reads may find the item collected, in
     * which case empty defaults or no host are used.
     */
    public WeakRef<UpgradeCenterItem> itemHolder;
    /**
     * Selects the request the item builds and, on success, whether onCapabilities or onSuccess is
     * called.
     */
    public UpgradeCenterItem.UpgradeOperationTask operation;

    /**
     * At most one of these is called per finished, uncancelled task, and the item argument may be
     * null if it was collected.
     */
    public interface UpgradeCenterTaskCallback {
        void onCapabilities(UpgradeCenterItemSettingsTask upgradeCenterItemSettingsTask, UpgradeCenterItem upgradeCenterItem, String body);

        void onError(UpgradeCenterItemSettingsTask upgradeCenterItemSettingsTask, UpgradeCenterItem upgradeCenterItem, UpgradeCenterItem.UpgradeOperationTask upgradeCenterOperationTask, ResultCode resultCode);

        void onSuccess(UpgradeCenterItemSettingsTask upgradeCenterItemSettingsTask, UpgradeCenterItem upgradeCenterItem, UpgradeCenterItem.UpgradeOperationTask upgradeCenterOperationTask, Object obj, String body);
    }

    /**
     * body is set only on a 200 reply whose entity could be read as text.
     */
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

    /**
     * Stores the item and callback weakly and starts the request at once, so the task must not be
     * executed again by the caller.
     */
    public UpgradeCenterItemSettingsTask(UpgradeCenterItem upgradeCenterItem, UpgradeCenterItem.UpgradeOperationTask upgradeCenterOperationTask, Object obj, UpgradeCenterTaskCallback upgradeCenterTaskCallback) {
        super(Integer.valueOf(0));
        this.itemHolder = new WeakRef<>(upgradeCenterItem);
        this.operation = upgradeCenterOperationTask;
        this.callbackHolder = new WeakRef<>(upgradeCenterTaskCallback);
        this.extra = obj;
        // Runs last because doInBackground reads these fields on a pool thread as soon as it
        // starts.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * The item's getRequestBody result is used as the request URL; an empty string comes back once
     * the item has been collected.
     */
    @Override
    public String getUrl() {
        UpgradeCenterItem upgradeCenterItem = this.itemHolder.get();
        return upgradeCenterItem != null ? upgradeCenterItem.getRequestBody(this.operation, this.extra) : "";
    }

    /**
     * Any value other than POST or PUT, including the empty string for a collected item, makes
     * buildResult send a GET.
     */
    @Override
    public String getMethod() {
        UpgradeCenterItem upgradeCenterItem = this.itemHolder.get();
        return upgradeCenterItem != null ? upgradeCenterItem.getHttpMethod(this.operation) : "";
    }

    /**
     * Runs on the pool thread. Returns null only when getUrl returns null, NETWORK_FAILURE when no
     * network is connected, and otherwise a result whose code comes from the final HTTP status.
     */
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
            // Both clients share this config: 5000 ms to connect and 5000 ms of socket inactivity
            // before an IOException.
            RequestConfig.Builder configBuilder = RequestConfig.custom();
            configBuilder.setConnectTimeout(5000);
            configBuilder.setSocketTimeout(5000);
            int methodIndex = -1;
            HttpClientBuilder clientBuilder = HttpClientBuilder.create();
            clientBuilder.setDefaultRequestConfig(configBuilder.build());
            // This client has no credentials and is used only for the digest retry after a 401.
            CloseableHttpClient plainClient = clientBuilder.build();
            BasicHttpContext httpContext = new BasicHttpContext();
            HttpHost host = null;
            // The host is set only when the item and its address exist, always on port 80 over
            // http; otherwise the URL itself must name the target.
            if (!(this.itemHolder == null || this.itemHolder.get() == null || this.itemHolder.get().getAddress() == null)) {
                host = new HttpHost(this.itemHolder.get().getAddress(), 80, "http");
            }
            // The hash test only pre-filters and equals decides: POST gives 0, PUT gives 1, and
            // any other method keeps -1.
            int hashCode = method.hashCode();
            if (hashCode != 79599) {
                if (hashCode == 2461856 && method.equals("POST")) {
                    methodIndex = 0;
                }
            } else if (method.equals("PUT")) {
                methodIndex = 1;
            }

            HttpRequestBase request;
            if (methodIndex == 0) {
                request = new HttpPost(url);
            } else if (methodIndex != 1) {
                // Everything but 0 and 1 becomes GET, for example an empty method from a collected
                // item.
                request = new HttpGet(url);
            } else {
                request = new HttpPut(url);
            }
            // Empty credentials are used if the item is gone.
            String userName = "";
            String password = "";
            if (this.itemHolder.get() != null) {
                userName = this.itemHolder.get().getUserName();
                password = this.itemHolder.get().getPassword();
            }
            // The first attempt goes through a client with these credentials registered for any
            // host and realm.
            BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(userName, password);
            credentialsProvider.setCredentials(AuthScope.ANY, credentials);
            HttpClientBuilder authClientBuilder = HttpClientBuilder.create();
            authClientBuilder.setDefaultRequestConfig(configBuilder.build());
            authClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
            CloseableHttpClient authClient = authClientBuilder.build();
            int statusCode;
            try {
                HttpResponse response;
                if (host == null) {
                    response = authClient.execute(request);
                } else {
                    response = authClient.execute(host, (HttpRequest) request, (HttpContext) null);
                }
                // On 401, answer the challenge with a digest header and send the request again.
                if (response.getStatusLine().getStatusCode() == 401) {
                    Header challenge = response.getFirstHeader("WWW-Authenticate");
                    if (challenge != null) {
                        DigestScheme authScheme = new DigestScheme(Consts.ASCII);
                        try {
                            // A malformed challenge is only logged and authenticate is still
                            // attempted; if that fails too, the request is resent without a digest
                            // header.
                            authScheme.processChallenge(challenge);
                        } catch (MalformedChallengeException e) {
                            e.printStackTrace();
                        }
                        UsernamePasswordCredentials retryCredentials = new UsernamePasswordCredentials(userName, password);
                        try {
                            Header authHeader = authScheme.authenticate(retryCredentials, request, httpContext);
                            request.addHeader(authHeader);
                        } catch (AuthenticationException e) {
                            e.printStackTrace();
                        }
                        // If the retry throws, response still holds the first 401 reply, so the
                        // task ends with AUTH_FAILURE.
                        try {
                            response = plainClient.execute(host, request);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                statusCode = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    try {
                        // A failed read leaves body null but keeps the status, so a 200 still
                        // succeeds, just without a body.
                        body = EntityUtils.toString(entity, Charset.forName("UTF-8"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                // Any IOException from the first attempt, including connect or socket timeouts, is
                // treated as 400 and so reported as BAD_REQUEST rather than NETWORK_FAILURE.
                statusCode = 400;
            }
            // Mapping: 200 gives SUCCESS, 400 BAD_REQUEST, 401 AUTH_FAILURE, and any other code
            // such as 404 or 500 REFRESH_FAILURE.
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
        // Reached only when there is no active connected network; no request is sent.
        result.setResponseCode(ResultCode.NETWORK_FAILURE);
        return result;
    }

    /**
     * Runs on the main thread. Nothing is reported after cancellation, and a null result, which
     * comes from a null URL, reaches onError with a null ResultCode.
     */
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
            } else if (this.operation == UpgradeCenterItem.UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Get_Capabilities) {
                // A successful capabilities query goes to onCapabilities with only the body; every
                // other successful operation gets onSuccess with the operation and extra.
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

    /**
     * The argument array is ignored; all input comes from the fields set in the constructor.
     */
    @Override
    public NetworkResult doInBackground(Object[] voidArr) {
        return buildResult();
    }
}
