/*
 * Asks the server to send a reminder for the account with the given email. The request is a PUT
 * without auth headers to a URL carrying the Base64-encoded, then URL-encoded, email and the app
 * description. The plain NetworkResult is handed to a listener unless the task was cancelled.
 */
package app.camera.tasks;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.camera.session.SessionManager;
import app.ids.StringResources;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;

@SuppressWarnings({"unused", "rawtypes"})
public class PasswordRemindTask extends NetworkTask {

    public static interface PasswordRemindListener {
        void onResult(NetworkResult result);
    }

    public PasswordRemindListener listener = null;

    public String email = null;

    @Override
    public NetworkResult createResponse() {
        NetworkResult response = new NetworkResult();
        return response;
    }

    // 401 and 403 both map to AUTH_FAILURE, 404 maps to USER_NOT_FOUND, 426 maps to
    // UPGRADE_REQUIRED, and anything other than 200 otherwise maps to FAILURE.
    @Override
    public ResultCode toResultCode(int responseCode) {
        ResultCode result;
        switch (responseCode) {
            case 200/*OK*/:
                result = ResultCode.SUCCESS;
                break;
            case 401/*UNAUTHORIZED*/:
            case 403/*FORBIDDEN*/:
                // invalid login
                result = ResultCode.AUTH_FAILURE;
                break;
            case 404/*NOT_FOUND*/:
                result = ResultCode.USER_NOT_FOUND;
                break;
            case 426/*UPGRADE_REQUIRED*/:
                result = ResultCode.UPGRADE_REQUIRED;
                break;
            default:
                result = ResultCode.FAILURE;
        }
        return result;
    }

    @Override
    public boolean usesAuthHeaders() {
        // The reminder is requested without signing in, so no auth headers are sent.
        return false;
    }

    @Override
    public String getMethod() {
        return "PUT";
    }

    @Override
    public String getUrl() {
        try {
            String url = String.format(
                    SessionManager.instance.context.getResources().getString(StringResources.api_url_users_username_remind),
                    SessionManager.instance.context.getString(StringResources.api_url_host_name),
                    URLEncoder.encode(Base64.encodeToString(email.getBytes(), Base64.DEFAULT), "UTF-8"),
                    SessionManager.instance.context.getString(StringResources.app_descr));
            return url;
        } catch (UnsupportedEncodingException e) {

        }
        return null;
    }

    @Override
    public String getTag() {
        return PasswordRemindTask.class.getSimpleName();
    }

    @Override
    public void onPostExecute(Object object) {
        NetworkResult response = (NetworkResult)object;

        // check if canceled
        if (isCancelled()) {
            return;
        }

        // With no listener set, the result is dropped.
        if (listener != null) {
            listener.onResult(response);
        }
    }

    public PasswordRemindTask(PasswordRemindListener listener, String email) {
        // Makes one attempt only.
        super(1);

        this.listener = listener;
        this.email = email;
    }

}
