/*
 * Registers a new user in the background. doInBackground checks connectivity, builds a GET URL
 * whose query carries the URL-encoded form fields, an optional timezone and the app description,
 * then sends it and maps the HTTP status to a ResultCode. onPostExecute closes the registration
 * screen's progress dialog, then either reports success or focuses a field and shows a localized
 * error. The listener must be a UserRegistrationActivity.ActivityListener, because onPostExecute
 * casts it to reach the activity.
 */
package app.camera.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.fenvotor.android.controller.activity.welcome.UserRegistrationActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import app.ids.ArrayIds;
import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.ResultCode;
import app.log.Logger;

@SuppressWarnings({"unused", "rawtypes"})
public class UserRegistrationTask  extends
        AsyncTask<UserRegistrationTask.UserRegistrationData, Void, UserRegistrationTask.UserRegistrationResult> {

	// Form values sent as query parameters. Each field must be non-null, since URL-encoding a null
	// throws and the request then fails as USER_REGISTRATION_FAILURE.
	public static class UserRegistrationData {
		
		public String name = null;
		public String username = null;
		public String password = null;
		public String password2 = null;
		public String email = null;
		public String email2 = null;
		
		/**
		 * -1, or any index outside the timezone values array, leaves the timezone parameter out of
		 * the query.
		 */
		public Integer timezoneIndex = -1;
		
		public UserRegistrationData(String name, String username, String password, String password2, String email,
				String email2) {
			super();
			this.name = name;
			this.username = username;
			this.password = password;
			this.password2 = password2;
			this.email = email;
			this.email2 = email2;
		}

		public String getName() {
			return name;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public String getPassword2() {
			return password2;
		}

		public String getEmail() {
			return email;
		}

		public String getEmail2() {
			return email2;
		}

	}

	// The form of UserRegistrationActivity, which has checked that both passwords and both email
	// addresses match, so each is sent twice. The name is the first and last name.
	public static class Request extends UserRegistrationData {

		public String company = null;

		public Request(String username, String password, String email, String firstName, String lastName, String company) {
			// trim drops the joining space when one part is empty. For example, first name "Ann"
			// with an empty last name gives "Ann".
			super((firstName + " " + lastName).trim(), username, password, password, email, email);
			this.company = company;
		}
	}

	public static class UserRegistrationResult {
		/**
		 * Starts as NULL, and every path in doInBackground that returns this object sets it first.
		 */
		public ResultCode status = ResultCode.NULL;

		public UserRegistrationResult(UserRegistrationData data) {
		}
	}

    // Has no methods. onPostExecute casts it to UserRegistrationActivity.ActivityListener.
    public static interface UserRegistrationListener {
    }

    public Context context = null;

    public UserRegistrationListener listener = null;

    public UserRegistrationTask(Context context, UserRegistrationListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    @Override
    public UserRegistrationResult doInBackground(UserRegistrationData... params) {
        UserRegistrationResult result = null;

        // Only the first element of params is read, so at least one must be passed to execute.
        UserRegistrationData registrationData = (UserRegistrationData)params[0];
        result = new UserRegistrationResult(registrationData);

        // check for network connectivity
        Context c = this.context;
        // getActiveNetworkInfo returns null when there is no active network, which the check below
        // treats like a disconnected one.
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {

        } else {
            // Returns before any request is built when there is no connection.
            result.status = ResultCode.NETWORK_FAILURE;
            return result;
        }

        Logger.log(this.context, "UserRegistrationTask", "name: " + registrationData.getName());
        Logger.log(this.context, "UserRegistrationTask", "username: " + registrationData.getUsername());
        Logger.log(this.context, "UserRegistrationTask", "email: " + registrationData.getEmail());
        Logger.log(this.context, "UserRegistrationTask", "email2: " + registrationData.getEmail2());
        Logger.log(this.context, "UserRegistrationTask", "app_descr: " + this.context.getResources().getString(StringResources.app_descr));

        HttpURLConnection conn = null;
        try {
    		// Holds the values matching timezoneIndex, used only when that index is in range.
    		String[] timezoneArrayList = this.context.getResources().getStringArray(ArrayIds.user_registration_timezones_values);
    		
    		// Each parameter begins with '&' and the string is added directly after the formatted
    		// base URL. For example, timezoneIndex 2 with five values adds that value as the
    		// timezone parameter, while index 5 adds nothing.
    		String query = "&name=" + URLEncoder.encode(registrationData.getName(), "UTF-8") +
                    "&username=" + URLEncoder.encode(registrationData.getUsername(), "UTF-8") +
                    "&password=" + URLEncoder.encode(registrationData.getPassword(), "UTF-8") +
                    "&password2=" + URLEncoder.encode(registrationData.getPassword2(), "UTF-8") +
                    "&email=" + URLEncoder.encode(registrationData.getEmail(), "UTF-8") +
                    "&email2=" + URLEncoder.encode(registrationData.getEmail2(), "UTF-8") +
                    ((registrationData.timezoneIndex >= 0 && registrationData.timezoneIndex < timezoneArrayList.length) ? 
                    	("&timezone=" + URLEncoder.encode(timezoneArrayList[registrationData.timezoneIndex], "UTF-8")) : "") +
                    "&app_descr=" + URLEncoder.encode(this.context.getResources().getString(StringResources.app_descr), "UTF-8");

            URL url = new URL(String.format(
            		this.context.getResources().getString(StringResources.api_url_user_register),
            		this.context.getResources().getString(StringResources.api_url_host_name)) + query);

            // Send request
            if (url.getProtocol().equalsIgnoreCase("http") && !this.context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION)) {
                result.status = ResultCode.INSECURE_CONNECTION;
                return result;
            } else if (this.context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
                HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
                UserRegistrationHostnameVerifier hostnameVerifier = new UserRegistrationHostnameVerifier(this);
                https.setHostnameVerifier(hostnameVerifier);
                conn = https;
            } else {
                conn = (HttpURLConnection)url.openConnection();
            }
            // The read timeout comes from a resource, and the connect timeout is fixed at 15000
            // ms.
            conn.setReadTimeout(this.context.getResources().getInteger(Integers.GENERAL_READ_TIMEOUT));
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");

            conn.connect();

            // A cancelled task returns null instead of a result, and the finally block still
            // disconnects.
            if (isCancelled()) {
                return null;
            } else {
                //Retreive the response 
                //To Check for 200
                int responseCode = conn.getResponseCode();

                Logger.log(this.context, "UserRegistrationTask", "Response Code: " + responseCode);

                // For example, 430 gives USER_REGISTRATION_USERNAME_IN_USE and 431 gives
                // USER_REGISTRATION_EMAIL_IN_USE. Both 400 and any unlisted status give
                // USER_REGISTRATION_FAILURE.
                if (responseCode == 200/*.OK*/) {
                    result.status = ResultCode.SUCCESS;
                } else if (responseCode == 400/*BAD_REQUEST*/) {
                    result.status = ResultCode.USER_REGISTRATION_FAILURE;
                } else if (responseCode == 426/*UPGRADE_REQUIRED*/) {
                    result.status = ResultCode.UPGRADE_REQUIRED;
                } else if (responseCode == 498) {
                    result.status = ResultCode.WEAK_PASSWORD;
                } else if (responseCode == 430) {
                    result.status = ResultCode.USER_REGISTRATION_USERNAME_IN_USE;
                } else if (responseCode == 431) {
                    result.status = ResultCode.USER_REGISTRATION_EMAIL_IN_USE;
                } else {
                    result.status = ResultCode.USER_REGISTRATION_FAILURE;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null form field, a malformed URL or an I/O error, is
            // reported as USER_REGISTRATION_FAILURE.
            Logger.log(this.context, "UserRegistrationTask", "Exception: " + e);
            result.status = ResultCode.USER_REGISTRATION_FAILURE;
        } finally {
            // Runs on every exit after the connection was opened, including the cancellation
            // return.
            if (conn != null)
                conn.disconnect();
        }

        return result;
    }

    @Override
    public void onPostExecute(UserRegistrationResult result) {
        // Nothing is shown when the task was cancelled or has no listener.
        if (!isCancelled() && this.listener != null) {
            UserRegistrationListener listener = (UserRegistrationListener)this.listener;

            // close the progress dialog
            UserRegistrationActivity.showProgress(((UserRegistrationActivity.ActivityListener)listener).activity, false, null);

            if (result.status == ResultCode.SUCCESS) {
                ((UserRegistrationActivity.ActivityListener)listener).activity.onRegistrationSuccess();
            } else {
                // show errors
                ((UserRegistrationActivity.ActivityListener)listener).activity.focusField.requestFocus();
                ((UserRegistrationActivity.ActivityListener)listener).activity.showError(
                        ((UserRegistrationActivity.ActivityListener)listener).activity.getString(StringResources.title_user_registration_failed),
                        result.status.toLocalizedString(((UserRegistrationActivity.ActivityListener)listener).activity));
            }
        }
    }
}
