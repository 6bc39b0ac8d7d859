/*
 * Renames a schedule on the server in the background, then applies the outcome to the schedule
 * model on the main thread. The constructor takes the context, the resources and the retry limit
 * from the model. doInBackground checks credentials and connectivity, then calls putSchedule.
 * putSchedule PUTs a JSON body holding the new name to the schedule's URL and maps the HTTP status
 * to a ResultCode. That code travels in a DeleteEntryRequest to onPostExecute, which updates the
 * schedule list, stops the model's tasks or shows an error, depending on the code.
 */
package app.schedule.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.NetworkResult;
import app.net.ResultCode;
import app.schedule.ScheduleGroup;
import app.schedule.ScheduleManager;
import app.log.AppLogger;
import org.json.JSONObject;

public class EditScheduleTask extends AsyncTask<Void, Void, NetworkResult> {
    public Context context = null;
    public Resources resources = null;
    public String scheduleName = null;
    public ScheduleManager model = null;
    public ScheduleGroup schedule = null;

    /**
     * Static, so every instance shares it, and each new task rewrites it from resources.
     * putSchedule reads it to bound retries.
     */
    public static int maxRetries;

    /**
     * Creates a task that sends a new name for a schedule to the server.
     */

    public EditScheduleTask(ScheduleManager model, ScheduleGroup schedule, String name) {
        super();

        this.model = model;
        this.schedule = schedule;
        this.scheduleName = name;

        // The model must already hold a non-null context, because the resources and the retry
        // limit are read from it here.
        this.context = model.context;
        this.resources = context.getResources();
        this.maxRetries = resources.getInteger(Integers.MAX_CONNECTION_RETRIES);
    }

    /**
     * Recursive: attempts starts at 0 and grows by one only on an EOFException retry. With
     * maxRetries of 2, attempts 0, 1 and 2 can each send a request, so at most three PUTs go out
     * before EDIT_FAILURE. The guard below stops any call past that limit.
     */
    public final ResultCode putSchedule(String authToken, String deviceID, int attempts) {

        if(attempts > maxRetries)
            return ResultCode.EDIT_FAILURE;

        ResultCode responseCode = ResultCode.NULL;
        HttpURLConnection connection = null;
        BufferedOutputStream outs = null;
        HostnameVerifier hostnameVerifier = null;
        byte[] requestMessage = null;

        try
        {
            String content = null;

            try {
                JSONObject json = new JSONObject();

                json.put(resources.getString(StringResources.json_field_schedule_name), scheduleName);

                content = json.toString();
            }
            catch(Exception e)
            {
                // A JSON error yields FAILURE rather than EDIT_FAILURE, and the message is logged
                // only when it is present.
                if(e.getMessage() != null)
                   AppLogger.log(context, "EditScheduleDataTask", e.getMessage());

                return ResultCode.FAILURE;
            }

            AppLogger.log(context, "EditScheduleDataTask", content);

            if(content == null)
                return ResultCode.EDIT_FAILURE;

            // Converting to bytes
            requestMessage = content.getBytes();

            // Initialize the Server connection
            URL url = new URL(String.format(resources.getString(StringResources.api_url_schedules), resources.getString(StringResources.api_url_host_name)) + schedule.hash);

            // Check if plaintext connection
            if (url.getProtocol().equalsIgnoreCase("http") && !resources.getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION)) {
                // Plain http is refused unless the insecure-connection flag is set. With the flag
                // off, an https URL falls through to the plain openConnection branch below.
                return ResultCode.INSECURE_CONNECTION;
            } else {
                // If insecure connections are allowed, use the platform hostname verification for https
                if (context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) &&
                        url.getProtocol().equalsIgnoreCase("https")) {

                    // Uses the platform's hostname checking
                    hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

                    // Reached only when insecure connections are allowed and the scheme is https.
                    // The cast holds because an https URL opens an HttpsURLConnection.
                    HttpsURLConnection secureConnection = (HttpsURLConnection) url.openConnection();
                    connection = secureConnection;
                    secureConnection.setHostnameVerifier(hostnameVerifier);
                } else {
                    connection = (HttpURLConnection) url.openConnection();
                }
            }

            connection.setReadTimeout(context.getResources().getInteger(Integers.GENERAL_READ_TIMEOUT));

            // On a retry, ask the server to close the connection instead of reusing the one that
            // just failed.
            if(attempts > 0)
            {
                connection.setRequestProperty("Connection", "close");
            }

            connection.setConnectTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            // Fixed-length streaming needs the exact byte count, so it is taken from the body that
            // is already encoded.
            connection.setFixedLengthStreamingMode(requestMessage.length);
            connection.addRequestProperty("Authorization", authToken);
            connection.addRequestProperty("X-Device-ID", deviceID);

            // Open connection and write data
            connection.connect();
            outs = new BufferedOutputStream(connection.getOutputStream());
            outs.write(requestMessage);
            outs.flush();
            outs.close();
            // Nulling the stream here, and the connection below, keeps the catch and finally
            // blocks from closing or disconnecting them a second time.
            outs = null;

            // A cancelled task returns null as its code, and onPostExecute does nothing for a
            // cancelled task.
            if(isCancelled())
                return null;

            // Check response from server

            int status = connection.getResponseCode();
            connection.disconnect();
            connection = null;

            AppLogger.log(context, "EditScheduleDataTask", "Response Code: " + status);

            // Only 200 counts as success. 401 and 426 get their own codes so that onPostExecute
            // can stop the model's tasks, and every other status becomes FAILURE.
            switch (status)
            {
                case 200: {
                    responseCode = ResultCode.SUCCESS;
                    break;
                }
                case 401: {
                    responseCode = ResultCode.AUTH_FAILURE;
                    break;
                }
                case 426: {
                    responseCode = ResultCode.UPGRADE_REQUIRED;
                    break;
                }
                default: {
                    responseCode = ResultCode.FAILURE;
                    break;
                }
            }
        }
        catch (EOFException ex)
        {
            AppLogger.log(context, "EditScheduleDataTask", ex.toString());
            responseCode = ResultCode.EDIT_FAILURE;

            // An EOF before the limit closes whatever is open and retries with attempts+1. At the
            // limit it falls through with EDIT_FAILURE.
            if(attempts < maxRetries) // try again until we hit the max retry count
            {
                if(outs != null)
                {
                    try {
                        outs.close();
                        outs = null;
                    }
                    catch(IOException e)
                    {
                        AppLogger.log(context, "EditScheduleDataTask", e.toString());
                    }
                }

                if(connection != null)
                {
                    connection.disconnect();
                    connection = null;
                }

                return putSchedule(authToken, deviceID, attempts+1);
            }
        }
        catch (IOException ex)
        {
            AppLogger.log(context, "EditScheduleDataTask", ex.toString());
            responseCode = ResultCode.EDIT_FAILURE;
        }
        finally
        {
            // Still non-null only when an exception struck between opening the stream and closing
            // it. A failed close here overrides the code with EDIT_FAILURE.
            if(outs != null)
            {
                try {
                    outs.close();
                }
                catch(IOException e)
                {
                    AppLogger.log(context, "EditScheduleDataTask", e.toString());
                    responseCode = ResultCode.EDIT_FAILURE;
                }
            }

            if(connection != null)
                connection.disconnect();
        }

        return responseCode;
    }

    /**
     * Runs off the main thread. Missing credentials or no connected network return AUTH_FAILURE or
     * NETWORK_FAILURE without sending any request; otherwise putSchedule's code is stored in the
     * message that carries the new name and the schedule.
     */
    @Override
    public NetworkResult doInBackground(Void... params) {
        // Result message carrying the new name and the schedule
        DeleteEntryRequest returnMessage = new DeleteEntryRequest(scheduleName, schedule);

        //get ID and auth token
        String authToken = AppLogger.getAuthorization(context);
        String deviceID = AppLogger.getDeviceId(context);

        if(authToken == null || deviceID == null)
        {
            returnMessage.setResponseCode(ResultCode.AUTH_FAILURE);
            return returnMessage;
        }

        // Check network state
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo == null || !networkInfo.isConnected()) {
            returnMessage.setResponseCode(ResultCode.NETWORK_FAILURE);
            return returnMessage;
        }

        returnMessage.setResponseCode(putSchedule(authToken, deviceID, 0));
        return returnMessage;
    }

    /**
     * Runs on the main thread and acts only when the task was not cancelled and the model is
     * ready. It clears the model's loadTask and canSave before handling the code.
     */
    @Override
    public void onPostExecute(NetworkResult result) {
        DeleteEntryRequest message = (DeleteEntryRequest) result;

        if (!isCancelled() && model.ready) {
            model.loadTask = null;
            model.canSave = false;

            ResultCode response = message.getResponseCode();

            switch(response)
            {
                case SUCCESS: {
                    // entry and entryKey are the schedule and the new name passed to the
                    // DeleteEntryRequest constructor in doInBackground, so the local object is
                    // renamed only after the server accepts.
                    ScheduleGroup group = message.entry;
                    group.name = message.entryKey;

                    boolean found = false;

                    // Matches by hash and swaps the renamed object in. set leaves the list's size
                    // unchanged and the loop breaks right after, so the iteration is not
                    // disturbed.
                    for(ScheduleGroup group1 : model.schedules)
                    {
                        if(group1.hash.equals(group.hash))
                        {
                            model.schedules.set(model.schedules.indexOf(group1), group);
                            found = true;
                            break;
                        }
                    }

                    // If the schedule isn't in the list, reload the schedule data from the server.
                    if(!found) {
                        AppLogger.log(model.context, "ScheduleModel", "Couldn't find schedule in list: " + group.hash);
                        model.startLoad();
                        break;
                    }

                    model.notifyGroups();

                    break;
                }
                // Both codes stop the model's tasks and notify the callback, with no toast.
                case AUTH_FAILURE:
                case UPGRADE_REQUIRED: {
                    model.cancelTasks();

                    model.callback.notifyMediaChanged();
                    break;
                }
                // Remaining codes, such as NETWORK_FAILURE, INSECURE_CONNECTION and EDIT_FAILURE,
                // are shown in a toast and passed to the model's pane update.
                default: {
                    // Display error
                    Toast.makeText(model.context, response.toLocalizedString(model.context), Toast.LENGTH_LONG).show();

                    // Display error in the pane
                    model.dispatchUpdate(response);

                    model.notifyGroups();
                }
            }
        }
    }
}
