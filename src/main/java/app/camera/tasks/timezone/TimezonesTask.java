/*
 * Downloads a version manifest, refreshes a locally stored timezones XML file when the manifest
 * lists a newer version than the one saved in preferences, and parses that file into CCTimezone
 * objects for the user model. doInBackground checks connectivity and opens the manifest,
 * updateTimezones handles versioning, caching and parsing, and openConnection applies the
 * insecure-connection rule and maps HTTP status codes. Each records failures in one shared
 * TimezonesResponse.
 */
package app.camera.tasks.timezone;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.ResultCode;
import app.ref.AppUtils;
import app.ref.PrefsStore;
import app.log.AppLogger;

import com.fenvotor.android.model.user.CCTimezone;
import com.fenvotor.android.model.user.UserModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

////////////////////////////////
// Class: TimezonesTask
////////////////////////////////
public class TimezonesTask extends AsyncTask<Void, Void, Object> {

    // Variables
    public UserModel user = null;
    public android.content.Context context = null;
    public Resources resources = null;

    // Constructor
    public TimezonesTask(UserModel user) {

        // Initialize
        this.user = user;
        this.context = this.user.getContext();
        this.resources = this.context.getResources();
    }

    /**
     * Leaves user, context and resources null; these public fields must be set before execute, as
     * the task methods read them unchecked.
     */
    public TimezonesTask() {
    }

    @Override
    public Object doInBackground(Void... param) {

        // Initialize
        final TimezonesResponse response = new TimezonesResponse();
        HttpURLConnection connection = null;
        final ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so both checks are needed.
        final boolean isConnected = (networkInfo != null) && (networkInfo.isConnected());

        if (isConnected) {
            InputStream is = null;

            try {

                // Setup connection
                connection = openConnection(String.format(this.resources.getString(StringResources.api_url_user_xml_url), this.resources.getString(StringResources.api_url_host_name)) + "version.xml", response);
                // The manifest URL is the host formatted into the user XML URL template plus
                // "version.xml". A null connection means openConnection stored a failure code or
                // saw a cancel, so nothing is read.
                if (isCancelled()) return null;
                if (connection != null) {

                    // Open the connection
                    is = connection.getInputStream();

                    // updateTimezones catches its own exceptions as BAD_REQUEST, so the catch
                    // below only sees failures from opening or reading the manifest.
                    this.updateTimezones(is, response);
                    if (isCancelled()) return null;

                    // SUCCESS is set here, after parsing finishes, unless updateTimezones has
                    // already set a failure code (BAD_REQUEST, or the download's own code).
                    if (response.getResponseCode() == ResultCode.NULL) response.setResponseCode(ResultCode.SUCCESS);
                }
            } catch (Exception e) {
                AppLogger.log(this.context, this.getTaskName(), e.toString());
                // Any exception here, including a failed cast in openConnection, ends as
                // REFRESH_FAILURE.
                response.setResponseCode(ResultCode.REFRESH_FAILURE);

            } finally {
                // Close errors are ignored so they cannot replace the result code.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } else {
            response.setResponseCode(ResultCode.NETWORK_FAILURE);
        }

        return response;
    }

    /**
     * Compares the manifest's timezones.xml version with the saved one, which defaults to 0. For
     * example, saved 3 and manifest 4 downloads the file and saves 4, while saved 4 and manifest 4
     * reuses the stored file. A non-numeric version or a missing local file ends as BAD_REQUEST.
     */
    public final void updateTimezones(InputStream is, TimezonesResponse response) {

        // Initialize
        File f = new File(this.context.getFilesDir(), "user_timezones.xml");
        HttpURLConnection connection = null;
        InputStream ins = null;
        FileOutputStream fos = null;
        FileInputStream fins = null;
        byte[] buf = new byte[4096];

        try {

            // Evaluate the expression
            XPath xpath = XPathFactory.newInstance().newXPath();
            InputSource src = new InputSource(is);
            // The stored value must be an Integer or the cast throws.
            Integer savedVersion = (Integer) PrefsStore.INSTANCE.getFromFile(this.resources.getString(StringResources.shared_preference_key), "user_timezones_version", 0);
            Integer currentVersion = Integer.parseInt((String) xpath.evaluate("/versions/file[name = 'timezones.xml']/version/text()", src, XPathConstants.STRING));

            // The result is not used here
            AppUtils.INSTANCE.isDemoMode();

            if (savedVersion < currentVersion) {

                // Setup the connection
                connection = openConnection(String.format(this.resources.getString(StringResources.api_url_user_xml_url), this.resources.getString(StringResources.api_url_host_name)) + "timezones.xml", response);
                // Returning here skips parsing, so timezones stays empty; on failure
                // openConnection has already set the code.
                if (isCancelled() || connection == null) return;

                // Get the response
                ins = connection.getInputStream();

                // Open the output file (overwrites)
                fos = new FileOutputStream(f);

                // x is never read; the loop ends only when read returns -1.
                for (int x = 0; true; x++) {

                    int length = ins.read(buf);
                    if (length == -1) break;

                    if (length > 0) {
                        fos.write(buf, 0, length);
                    }
                }

                // Clearing fos stops the finally block from closing it twice. The version is saved
                // only after the whole file is written, so a failed or cancelled download keeps
                // the old number and is retried next run.
                fos.close();
                fos = null;
                if (isCancelled()) return;

                // Save the new version
                PrefsStore.INSTANCE.putToFile(this.resources.getString(StringResources.shared_preference_key), "user_timezones_version", currentVersion);
            }

            // Parse the saved timezones file
            fins = new FileInputStream(f);

            // Create the xml node list for the time zones
            src = new InputSource(fins);
            // Nodes are collected locally and added to the response only after all of them parse,
            // so an exception midway leaves response.timezones empty.
            List<CCTimezone> timezonesList = new ArrayList<CCTimezone>();
            NodeList timezones = (NodeList) xpath.evaluate("/timezones/timezone", src, XPathConstants.NODESET);

            for (int x = 0; x < timezones.getLength(); x++) {
                CCTimezone timezone = new CCTimezone();
                // A missing name or value child yields an empty string.
                timezone.name = (String) xpath.evaluate("name", timezones.item(x), XPathConstants.STRING);
                timezone.value = (String) xpath.evaluate("value", timezones.item(x), XPathConstants.STRING);

                // Populate the value map
                NodeList maps = (NodeList) xpath.evaluate("map/*", timezones.item(x), XPathConstants.NODESET);
                // Each child element of map becomes one entry: a child named k with text v calls
                // setManufacturerValue("k", "v").
                for (int y = 0; y < maps.getLength(); y++) {
                    timezone.setManufacturerValue(maps.item(y).getNodeName(), maps.item(y).getTextContent());
                }

                timezonesList.add(timezone);
            }
            response.timezones.addAll(timezonesList);

        } catch (Exception e) {
            AppLogger.log(this.context, TimezonesTask.class.getSimpleName(), e.toString());
            // A code set here stops doInBackground from marking the response SUCCESS.
            response.setResponseCode(ResultCode.BAD_REQUEST);

        } finally {

            // Each resource closes in its own try, so one failure does not skip the rest.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }

            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception e) {
                }
            }

            if (fins != null) {
                try {
                    fins.close();
                } catch (Exception e) {
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The user model receives the response, possibly with a failure code and an empty list, unless
     * the task was cancelled.
     */
    public void onPostExecute(Object _response) {
        TimezonesResponse response = (TimezonesResponse) _response;

        if (!isCancelled()) {
            this.user.processGetTimezonesResponse(response);
        }
    }

    public String getTaskName() {
        return TimezonesTask.class.getSimpleName();
    }


    ////////////////////////////////
    // Helper Methods
    ////////////////////////////////

    public final HttpURLConnection openConnection(String url, TimezonesResponse response) throws IOException {

        // Returns a connected connection only for HTTP 200; otherwise it stores a result code and
        // returns null.
        HttpURLConnection connection;
        URL target = new URL(url);

        // Check security
        if (target.getProtocol().equalsIgnoreCase("http") && !(this.context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION))) {
            // Plain http is refused unless the ALLOW_INSECURE_CONNECTION flag is true.
            response.setResponseCode(ResultCode.INSECURE_CONNECTION);
            return null;
        } else if (this.context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) && target.getProtocol().equalsIgnoreCase("https")) {

            // Reached only for https with insecure connections allowed, where the platform default
            // hostname verifier is set; https with the flag off uses the plain branch below.
            connection = (HttpsURLConnection) target.openConnection();

            // Uses the platform's hostname verification
            ((HttpsURLConnection) connection).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        } else {
            // A URL whose connection is not an HttpURLConnection fails this cast.
            connection = (HttpURLConnection) target.openConnection();
        }

        // The read timeout comes from a resource, while the connect timeout is fixed at 15000 ms.
        connection.setReadTimeout(this.context.getResources().getInteger(Integers.GET_CAMERA_READ_TIMEOUT));
        connection.setConnectTimeout(15000);
        connection.setRequestMethod("GET");
        connection.connect();
        // A cancel here returns null without setting a code.
        if (isCancelled()) return null;

        int responseCode = connection.getResponseCode();

        // 401 becomes AUTH_FAILURE, 426 becomes UPGRADE_REQUIRED, and any other non-200 status,
        // such as 404 or 500, becomes REFRESH_FAILURE.
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                break;

            case HttpURLConnection.HTTP_UNAUTHORIZED:
                response.setResponseCode(ResultCode.AUTH_FAILURE);
                return null;

            case 426:
                response.setResponseCode(ResultCode.UPGRADE_REQUIRED);
                return null;

            default:
                response.setResponseCode(ResultCode.REFRESH_FAILURE);
                return null;
        }

        return connection;
    }
}
