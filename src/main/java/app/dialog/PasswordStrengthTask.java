/*
 * Sends a password and related user inputs as JSON to a password-score endpoint and turns the
 * reply into a PasswordStrengthResult for a CCPasswordStrength view. The constructor starts the
 * task on the thread-pool executor straight away, so creating an instance is what sends the
 * request. The overrides supply the POST method, the URL, a device id header (with no auth
 * headers) and the body. parseResponse stores the result in response. onPostExecute passes the
 * result it receives to the parent's showResult, with fromTask set to true.
 */
package app.dialog;

import android.os.AsyncTask;

import app.ids.StringResources;
import app.camera.session.SessionManager;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.ref.AppUtils;
import app.ref.Logger;
import app.log.AppLogger;

import com.fenvotor.android.view.CCPasswordStrength;

import java.net.HttpURLConnection;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PasswordStrengthTask extends NetworkTask {
    public final CCPasswordStrength parent;
    public final String password;
    public final String[] userInput;

    @Override // app.net.NetworkTask
    public void prepareConnection(HttpURLConnection httpURLConnection) {
        String deviceId;
        // The header is skipped when the connection is null or no device id is available.
        if (!(httpURLConnection == null || (deviceId = AppLogger.getDeviceId(SessionManager.instance.context)) == null)) {
            httpURLConnection.addRequestProperty("X-Device-ID", deviceId);
        }
    }

    @Override // app.net.NetworkTask
    public ResultCode parseResponse(HttpURLConnection httpURLConnection) {
        try {
            // The base class's result code is returned unchanged, and the body is parsed whatever
            // that code is.
            ResultCode responseCode = super.parseResponse(httpURLConnection);
            if (httpURLConnection == null) {
                Intrinsics.throwNpe();
            }
            JSONObject json = AppUtils.INSTANCE.parseJsonStream(httpURLConnection.getInputStream());
            boolean success = false;
            int score = 0;
            String message = "";
            // A null JSON body leaves success false, score 0 and message empty. A missing key
            // makes org.json throw JSONException, which rethrowUnchecked passes on.
            if (json != null) {
                success = json.getBoolean("success");
                score = json.getInt("score");
                message = json.getString("message");
                Intrinsics.checkExpressionValueIsNotNull(message, "json.getString(\"message\")");
            }
            // The message is treated as a string resource name. If the app defines a string with
            // that name, its text replaces the message; otherwise getIdentifier returns 0 and the
            // raw server text is kept.
            int identifier = SessionManager.instance.context.getResources().getIdentifier(message, "string", SessionManager.instance.context.getPackageName());
            if (identifier > 0) {
                message = SessionManager.instance.context.getString(identifier);
                Intrinsics.checkExpressionValueIsNotNull(message, "Model.getInstance().context.getString(identifier)");
            }
            this.response = new PasswordStrengthResult(this.password, this.userInput, score, success, message);
            return responseCode;
        } catch (Throwable thrown) {
            // Rethrows the original exception, checked or not, without wrapping it.
            throw rethrowUnchecked(thrown);
        }
    }

    @Override // app.net.NetworkTask
    public NetworkResult createResponse() {
        // Starting response: empty password and message, null user inputs, score 0 and success
        // false.
        return new PasswordStrengthResult("", null, 0, false, "");
    }

    @Override // app.net.NetworkTask
    public byte[] getRequestBody() {
        JSONObject body = new JSONObject();
        // On JSONException the error is logged and whatever was put into the body so far is still
        // sent.
        try {
            body.put("password", this.password);
            body.put("user_input", new JSONArray(this.userInput));
        } catch (JSONException exception) {
            Logger logger = Logger.INSTANCE;
            logger.logDefault("Exception: " + exception);
        }
        String bodyText = body.toString();
        Intrinsics.checkExpressionValueIsNotNull(bodyText, "`object`.toString()");
        // The JSON text is sent as UTF-8 bytes.
        return bodyText.getBytes(Charsets.UTF_8);
    }

    @Override // app.net.NetworkTask
    public String getMethod() {
        return "POST";
    }

    @Override // app.net.NetworkTask
    public String getUrl() {
        // Builds the URL by placing the host-name string resource into the score-URL format string
        // resource.
        String format = String.format(SessionManager.instance.context.getString(StringResources.PASSWORD_SCORE_URL), Arrays.copyOf(new Object[]{SessionManager.instance.context.getString(StringResources.api_url_host_name)}, 1));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        return format;
    }

    @Override // app.net.NetworkTask
    public boolean usesAuthHeaders() {
        return false;
    }

    @Override // app.net.NetworkTask
    public void onPostExecute(Object obj) {
        PasswordStrengthResult result = (PasswordStrengthResult) obj;
        if (result == null) {
            Intrinsics.throwNpe();
        }
        // fromTask true marks this as a network result, unlike the default result that
        // StrengthLayoutListener shows with false.
        this.parent.showResult(result, true);
    }

    @Override // app.net.NetworkTask
    public String getTag() {
        return "CCPasswordStrengthTask";
    }

    public PasswordStrengthTask(CCPasswordStrength parent, String password, String[] userInput) {
        super(Integer.valueOf(0));
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        Intrinsics.checkParameterIsNotNull(password, "password");
        this.parent = parent;
        this.password = password;
        this.userInput = userInput;
        // All fields are assigned above this call, so the background work sees them once the task
        // starts.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown without
        // declaring checked exceptions. The RuntimeException return type lets callers write
        // "throw".
        throw (T) thrown;
    }
}
