/*
 * Logs a user in on a background thread and reports a LoginResult to a callback on the main
 * thread. doInBackground checks connectivity, sends the credentials and device details as query
 * parameters of a GET request, reads the JSON reply, stores any returned token through AppLogger,
 * and maps HTTP status, reply contents and exceptions onto a ResultCode. LoginCredentials carries
 * the input, LoginResult the outcome and optional branding fields, and LoginCallback receives that
 * result from onPostExecute. The task must be run with at least one LoginCredentials, and only the
 * first is read.
 */
package app.camera.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;
import app.log.AppLogger;
import app.net.ResultCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class LoginTask extends AsyncTask<LoginTask.LoginCredentials, Void, LoginTask.LoginResult> {
    public Context context = null;
    public LoginCallback callback = null;

    public LoginTask(Context context, LoginCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onPostExecute(LoginResult loginResult) {
        // A null callback drops the result; the isCancelled check also keeps the null that a
        // cancelled run returns away from the callback.
        if (!isCancelled() && callback != null)
            callback.onLoginResult(loginResult);
    }
    
    public static class LoginResult {
        /**
         * Starts as NULL; doInBackground sets a code on every path except a cancel after
         * connecting, where it returns null instead of this object.
         */
        public ResultCode resultCode =  ResultCode.NULL;
        public String logoUrl = null;
        public String appTheme = null;
        public boolean acceptedGdpr = false;

        public LoginResult(LoginCredentials credentials) {
        }

        public void setResultCode(ResultCode resultCode) {
            this.resultCode = resultCode;
        }

        public void setLogoUrl(String url) {
            logoUrl = url;
        }

        public void setAppTheme(String appTheme){
            this.appTheme = appTheme;
        }
        
        public void setAcceptedGdpr(boolean acceptedGdpr){
            this.acceptedGdpr = acceptedGdpr;
        }
    }

    public static class LoginCredentials {
        public String username = null;
        public String password = null;
        public String secretKey = null;
        public String notifyToken = null;

        public LoginCredentials(String username, String password, String secretKey, String notifyToken) {
            this.username = username;
            this.password = password;
            this.secretKey = secretKey;
            this.notifyToken = notifyToken;
        }

        /**
         * doInBackground uses this to choose between the parameter set with secretkey and the one
         * without it.
         */
        public static String extractSecretKey(LoginCredentials credentials) {
            return credentials.secretKey;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getSecretKey() {
            return secretKey;
        }
        
        public String getNotifyToken() {
            return notifyToken;
        }
    }
    
    public static interface LoginCallback {
        public void onLoginResult(LoginResult result);
    }

    @Override
    public LoginResult doInBackground(LoginCredentials... args) {
        LoginCredentials credentials = args[0];
        LoginResult result = new LoginResult(credentials);
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        JsonReader reader = null;
        String token = null;
        boolean acceptedGdpr = false;
        
        // Without an active, connected network no request is made and the result is
        // NETWORK_FAILURE.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {

            // Each value sent is logged, with the password reduced to "[hidden]" or "null" so its
            // text does not reach this log.
            AppLogger.log(context, "LoginTask", "username: "+ credentials.getUsername());
            AppLogger.log(context, "LoginTask", "password: "+ (credentials.getPassword() != null ? "[hidden]" : null));
            AppLogger.log(context, "LoginTask", "registrationId:"+ credentials.getNotifyToken());
            AppLogger.log(context, "LoginTask", "app_descr: "+ context.getResources().getString(StringResources.app_descr));
            AppLogger.log(context, "LoginTask", "device_id: "+ AppLogger.getDeviceId(context));
            AppLogger.log(context, "LoginTask", "device_os: "+ context.getResources().getString(StringResources.device_os));
            AppLogger.log(context, "LoginTask", "device_swver: "+ Build.VERSION.RELEASE);
            AppLogger.log(context, "LoginTask", "device_brand: "+ Build.BRAND);
            AppLogger.log(context, "LoginTask", "device_model: "+ Build.MODEL);

            try {
                String urlParameters;
                // Both branches build the same parameters in the same order, except that secretkey
                // follows password only when a key is present. Every value goes through
                // URLEncoder, so a null username, password, token or key throws
                // NullPointerException and ends as LOGIN_FAILURE.
                if ( LoginCredentials.extractSecretKey(credentials) == null) {
                    urlParameters =
                        "&username=" + URLEncoder.encode(credentials.getUsername(), "UTF-8") +
                        "&password=" + URLEncoder.encode(credentials.getPassword(), "UTF-8") +
                        "&notify_token=" + URLEncoder.encode( credentials.getNotifyToken(), "UTF-8") +
                        "&app_descr=" + URLEncoder.encode(context.getResources().getString(StringResources.app_descr), "UTF-8" ) +
                        "&device_id=" + URLEncoder.encode(AppLogger.getDeviceId(context), "UTF-8" ) +
                        "&device_os=" + URLEncoder.encode(context.getResources().getString(StringResources.device_os), "UTF-8" ) +
                        "&device_swver=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8" ) +
                        "&device_brand=" + URLEncoder.encode(Build.BRAND, "UTF-8" ) +
                        "&device_model=" + URLEncoder.encode(Build.MODEL, "UTF-8" );
                }else {
                    urlParameters =
                        "&username=" + URLEncoder.encode(credentials.getUsername(), "UTF-8") +
                        "&password=" + URLEncoder.encode(credentials.getPassword(), "UTF-8") +
                        "&secretkey=" + URLEncoder.encode(credentials.getSecretKey(), "UTF-8") +
                        "&notify_token=" + URLEncoder.encode(credentials.getNotifyToken(), "UTF-8") +
                        "&app_descr=" + URLEncoder.encode(context.getResources().getString(StringResources.app_descr), "UTF-8" ) +
                        "&device_id=" + URLEncoder.encode(AppLogger.getDeviceId(context), "UTF-8" ) +
                        "&device_os=" + URLEncoder.encode(context.getResources().getString(StringResources.device_os), "UTF-8" ) +
                        "&device_swver=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8" ) +
                        "&device_brand=" + URLEncoder.encode(Build.BRAND, "UTF-8" ) +
                        "&device_model=" + URLEncoder.encode(Build.MODEL, "UTF-8" );
                }

                // Each parameter starts with '&' and is appended directly to the login URL, which
                // is formatted with the host name resource.
                URL url = new URL(String.format(context.getResources().getString(StringResources.api_url_login), context.getResources().getString(StringResources.api_url_host_name)) + urlParameters);
                // Plain http is refused unless the ALLOW_INSECURE_CONNECTION flag is set. The
                // return happens before any connection is opened, so the finally block finds
                // nothing to close.
                if (url.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) )
                {
                    result.setResultCode(ResultCode.INSECURE_CONNECTION);
                    return result;
                }
                if (context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https"))
                {
                    // Insecure connections allowed: host names on this connection are checked by the platform's default verifier
                    final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                    // The verifier delegates every call to the default captured just above;
                    // without the flag, or for http, the connection keeps its own defaults.
                    HostnameVerifier hostVerifier = new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return defaultVerifier.verify(hostname, session);
                        }
                    };
                    HttpsURLConnection urlcon = (HttpsURLConnection) url.openConnection();
                    connection = urlcon;
                    urlcon.setHostnameVerifier(hostVerifier);
                }else {
                    connection = (HttpURLConnection) url.openConnection();
                }
                // The read timeout comes from a resource and the connect timeout is fixed at 15000
                // ms. A timeout surfaces as an exception and becomes LOGIN_FAILURE.
                connection.setReadTimeout(context.getResources().getInteger(Integers.GENERAL_READ_TIMEOUT));
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("GET");
                connection.connect();

                // On a cancel during connect the method returns null, and the finally block still
                // disconnects.
                if (isCancelled()) {
                    return null;
                }

                int responseCode = connection.getResponseCode();
                AppLogger.log(context, "LoginTask", "Response Code: " + responseCode);

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                    reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));

                    String appTheme = null;
                    String logoUrl = null;
                    String key;
                    String resultType = null;
                    // A reply whose top level is not an object throws ParseException, which the
                    // catch below turns into LOGIN_FAILURE.
                    if (reader.peek() != JsonToken.BEGIN_OBJECT)
                        throw new ParseException("Token is not BEGIN_OBJECT", 0);
                    reader.beginObject();
                    while (reader.hasNext()) {
                        // This branch consumes values that a name branch left unread: a null after
                        // the logo, theme or GDPR names, and the value after "data". A "data"
                        // value that is an object or null is skipped here, while any other kind
                        // makes nextName throw and ends as LOGIN_FAILURE. Nested objects are never
                        // searched.
                        if (reader.peek() == JsonToken.NULL ||
                                reader.peek() == JsonToken.BEGIN_OBJECT)
                            reader.skipValue();
                        else {
                            key = reader.nextName();
                            // Field names are compared with string resources, which are read again
                            // for every key. A null token value makes nextString throw, which ends
                            // as LOGIN_FAILURE.
                            if (key.equals(context.getResources().getString(StringResources.json_field_token)))
                                token = reader.nextString();
                            else if (key.equals(context.getResources().getString(StringResources.json_field_logo_url))) {
                                if (reader.peek() != JsonToken.NULL)
                                    logoUrl = reader.nextString();
                            } else if (key.equals(context.getResources().getString(StringResources.json_field_app_theme))) {
                                if (reader.peek() != JsonToken.NULL)
                                    appTheme = reader.nextString();
                            } else if (key.equals(context.getResources().getString(StringResources.json_field_accepted_gdpr))) {
                                if (reader.peek() != JsonToken.NULL)
                                    acceptedGdpr = reader.nextBoolean();
                            } else if (key.equals("data")) {
                                // A "data" field without a token means MFA is required
                                resultType = "mfa";
                            } else
                                reader.skipValue();
                        }
                    }
                    reader.endObject();

                    // Like the password, the token is logged only as "[hidden]" or "null".
                    AppLogger.log(context, "LoginTask", "Token: "+ (token != null ? "[hidden]" : null));
                    // The token alone decides success. For example, {"data":{}} sets resultType
                    // and gives REQUIRES_MFA, {} gives LOGIN_FAILURE, and any reply with a token
                    // gives SUCCESS even if it also carried "data".
                    if (token == null) {
                        if (resultType == "mfa")
                            result.setResultCode( ResultCode.REQUIRES_MFA);
                        else
                            result.setResultCode( ResultCode.LOGIN_FAILURE);
                    } else {
                        // The token is stored before the code is set. Logo and theme are copied
                        // only when present, so absent ones stay null, and acceptedGdpr stays
                        // false unless the reply set it.
                        AppLogger.setToken(context, token);
                        result.setResultCode( ResultCode.SUCCESS);
                        if (logoUrl != null)
                            result.setLogoUrl(logoUrl);
                        if (appTheme != null)
                            result.setAppTheme(appTheme);
                        result.setAcceptedGdpr(acceptedGdpr);
                    }
                } else {
                    // Any status other than 200 skips parsing: 401 gives LOGIN_INVALID, 426 gives
                    // UPGRADE_REQUIRED and every other status gives LOGIN_FAILURE.
                    if (responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED)
                        result.setResultCode( ResultCode.LOGIN_INVALID);
                    else if (responseCode == 426)
                        result.setResultCode( ResultCode.UPGRADE_REQUIRED);
                    else
                        result.setResultCode( ResultCode.LOGIN_FAILURE);
                }
            } catch (Exception e) {
                AppLogger.log(context, "LoginTask", "Exception: " + e);

                // An unknown host gets its own code. Every other exception, including parse,
                // encoding and timeout errors, is logged and becomes LOGIN_FAILURE.
                if (e instanceof UnknownHostException)
                    result.setResultCode( ResultCode.LOGIN_FAILURE_HOST_NOT_FOUND);
                else
                    result.setResultCode( ResultCode.LOGIN_FAILURE);
            } finally {
                // The reader, stream and connection are released in that order on every path
                // through the try. A failed close overrides any earlier code, SUCCESS included,
                // with LOGIN_FAILURE.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        AppLogger.log(context, "LoginTask", "Exception: " + e);
                        result.setResultCode( ResultCode.LOGIN_FAILURE);
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        AppLogger.log(context, "LoginTask", "Exception: " + e);
                        result.setResultCode( ResultCode.LOGIN_FAILURE);
                    }
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
        } else {
               result.setResultCode( ResultCode.NETWORK_FAILURE);
        }
        return result;
    }
}
