/*
 * Fetches a server manifest of analytics definitions, keeps the entries that apply to mobile and
 * that the current user supports, and loads each one into the Result's values map under its type.
 * parseResponse walks the manifest and calls loadData for each chosen entry. loadData downloads a
 * definition file only when the manifest offers a higher version than the one stored in
 * preferences, then parses the copy kept in the app's files directory. Subclasses supply the URL
 * format, which is the base of the manifest URL and, once formatted with the API host name, the
 * prefix of each file download. The filled Result goes to SessionManager when the task finishes.
 */
package app.camera.task;

import com.fenvotor.android.R;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.ref.AppUtils;
import app.ref.ConnectionHolder;
import app.ref.ObjectHashMap;
import app.ref.PrefsStore;
import app.camera.session.SessionManager;
import app.log.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class AnalyticXmlTask extends NetworkTask {

    /**
     * Holds the parsed definitions, each stored under the type field of its manifest entry.
     */
    public class Result extends NetworkResult {
        public ObjectHashMap values = new ObjectHashMap();
    }

    public AnalyticXmlTask() {
        super(0);
    }

    /**
     * getUrl appends the manifest name to this string directly, while loadData first substitutes
     * the API host name through String.format and then appends the entry's file name.
     */
    public abstract String getUrlFormat();

    @Override
    public NetworkResult createResponse() {
        // parseResponse casts the inherited response to this type before handing it to loadData.
        return new Result();
    }

    @Override
    public ResultCode parseResponse(HttpURLConnection connection) throws IOException {
        // This method returns the base class's code unless no body stream can be opened. Parse
        // failures below are only logged and leave the code unchanged.
        ResultCode responseCode = super.parseResponse(connection);

        InputStream inputStream = null;
        try {
            AppUtils.INSTANCE.isLegacyMode();
            inputStream = connection.getInputStream();
        } catch(Exception ex) {
            // no stream: reported as FAILURE below
        }

        if (inputStream != null) {
            try {
                org.json.JSONObject json = AppUtils.INSTANCE.parseJsonStream(inputStream);
                if (!isCancelled() && json != null) {
                    // Each entry is matched on its platform first, then on its name or alt against
                    // the current user.
                    org.json.JSONArray supported = AppLogger.getArray(json.getJSONObject("supported"), "isSupported");
                    for (int i = 0; i < supported.length(); ++i) {
                        org.json.JSONObject obj = supported.getJSONObject(i);
                        String platform = AppLogger.getString(obj,"platform");
                        String name = AppLogger.getString(obj,"name");
                        String alt = AppLogger.getString(obj,"alt");
                        // An entry with no platform counts as mobile. For example, platform web is
                        // skipped without asking the user, while platform mobile with name X is
                        // kept only if the user supports X or the alt name.
                        boolean isSupported = platform == null || platform.equals("mobile");
                        if (isSupported) {
                            isSupported = false;
                            if (SessionManager.instance.user.getUser().isSupported(name) || SessionManager.instance.user.getUser().isSupported(alt)) {
                                isSupported = true;
                            }
                        }
                        if (isSupported) {
                            if (!isCancelled()) {
                                loadData((Result)response, obj);
                                // The loop stops after the first loaded entry that leaves the
                                // response code as anything other than NULL, such as
                                // REFRESH_FAILURE set by loadData. Later entries are then not
                                // loaded.
                                if (((Result)response).getResponseCode() != ResultCode.NULL) {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Only messages that are present get logged. The loop is abandoned, but entries
                // already loaded stay in values.
                if(ex.getMessage() != null)
                    AppLogger.log(SessionManager.instance.context, "GetAnalyticXMLDataTask", ex.getMessage());
            }
        } else {
            responseCode = ResultCode.FAILURE;
        }

        return responseCode;
    }

    /**
     * Errors never leave this method. Failures inside the download-and-parse block mark the
     * response REFRESH_FAILURE. Errors before that block, such as reading the entry fields or the
     * stored version, are swallowed by the outer catch and leave the response untouched.
     */
    public final void loadData(AnalyticXmlTask.Result response, org.json.JSONObject obj) {
        try {
            String name = AppLogger.getString(obj,"name");
            String content = AppLogger.getString(obj,"value");
            int version = AppLogger.getInt(obj, "version");
            String type = AppLogger.getString(obj,"type");
            // The version is stored per entry name and defaults to 0, so any positive version
            // triggers a first download.
            String versionKey = name + "_analytics_version";
            Integer prev_version = (Integer)PrefsStore.INSTANCE.getFromFile(
                    SessionManager.instance.context.getString(R.string.shared_preference_key), versionKey, 0);

            ConnectionHolder connectionHolder = new ConnectionHolder();

            InputStream inputStream = null;
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                File filesDir = SessionManager.instance.context.getFilesDir();
                File update = new File(filesDir, "analytics_" + content);
                // Rejects a value that resolves outside the files directory, such as ../other,
                // before anything is written.
                if (!update.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid analytics file name: " + content);
                }
                AppUtils.INSTANCE.isDemoMode();
                // download only when the server offers a newer version than the cached file
                if (version > prev_version) {
                    // With version 3 offered and 2 stored, the file is fetched again; with 3
                    // stored, the cached copy is reused.
                    inputStream = AppUtils.INSTANCE.openHttpStream(SessionManager.instance.context,
                            String.format(getUrlFormat(), SessionManager.instance.context.getString(R.string.api_url_host_name)) + content,
                            response, connectionHolder);
                    byte[] buffer = new byte[4096];
                    int byteCount;
                    fos = new FileOutputStream(update);
                    while (true) {
                        byteCount = inputStream.read(buffer);

                        if (byteCount == -1)
                            break;
                        else if (byteCount > 0)
                            fos.write(buffer, 0, byteCount);
                    }
                    // The stream is closed and nulled here so the file is complete before it is
                    // read back, and so the finally block does not close it a second time.
                    fos.close();
                    fos = null;

                    // The version is recorded only after a finished, uncancelled download, so a
                    // cancelled run downloads the file again next time.
                    if (!isCancelled()) {
                        PrefsStore.INSTANCE.putToFile(
                                SessionManager.instance.context.getString(R.string.shared_preference_key), versionKey, version);
                    }
                }

                if(!isCancelled()) {
                    // This reads whichever copy is on disk now. If nothing was downloaded and the
                    // file was never written, opening it throws and the response becomes
                    // REFRESH_FAILURE.
                    fis = new FileInputStream(update);
                    org.json.JSONObject json = AppUtils.INSTANCE.parseJsonStream(fis);
                    response.values.put(type, json);
                    if (connectionHolder.connection != null) {
                        connectionHolder.connection.disconnect();
                        connectionHolder.connection = null;
                    }
                }
            } catch(Exception ex) {
                AppLogger.log(SessionManager.instance.context, "GetAnalyticXMLDataTask", ex.toString());
                response.setResponseCode(ResultCode.REFRESH_FAILURE);
            } finally {
                if(fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        AppLogger.log(SessionManager.instance.context, "GetAnalyticXMLDataTask", e.toString());
                        response.setResponseCode(ResultCode.REFRESH_FAILURE);
                    }
                }
                if(inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        AppLogger.log(SessionManager.instance.context, "GetAnalyticXMLDataTask", e.toString());
                        response.setResponseCode(ResultCode.REFRESH_FAILURE);
                    }
                }
                if(fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        AppLogger.log(SessionManager.instance.context, "GetAnalyticXMLDataTask", e.toString());
                        response.setResponseCode(ResultCode.REFRESH_FAILURE);
                    }
                }
                // This covers paths where an exception or cancellation skipped the earlier
                // disconnect.
                if (connectionHolder.connection != null) {
                    connectionHolder.connection.disconnect();
                }
            }
        } catch(Exception ex) {
            // errors here are ignored
        }
    }

    @Override
    public void onPostExecute(Object o) {

        AnalyticXmlTask.Result response = (AnalyticXmlTask.Result)o;

        // SessionManager gets the result whatever its code, including REFRESH_FAILURE.
        SessionManager.instance.onTaskFinished(this, response);
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getUrl() {
        return getUrlFormat() + "supported.xml";
    }

}
