/*
 * Loads schedule groups from the server in the background and hands the result to a
 * ScheduleManager on the UI thread. doInBackground checks the stored auth token and device id,
 * then connectivity, opens a GET to the schedules URL and maps the HTTP status to a ResultCode. On
 * a 200 it streams the JSON body through parseSchedules and parseSchedule into the holder.
 * onPostExecute then reads the holder and updates the presenter's schedule list, flags and
 * callback. Failures are recorded as a ResultCode in the holder rather than thrown, except a
 * cancel after connecting, which returns null.
 */
package app.schedule.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import app.camera.session.SessionManager;
import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.ResultCode;
import app.schedule.ScheduleEntry;
import app.schedule.ScheduleEntryList;
import app.schedule.ScheduleGroup;
import app.schedule.ScheduleManager;
import app.log.AppLogger;

/**
 * Takes no parameters and reports no progress; its result is an EditResponseHolder carrying a
 * ResultCode and, on success, the parsed groups.
 */
public class GetScheduleDataTask extends AsyncTask<Void, Void, EditResponseHolder> {
    /**
     * Receives the outcome: onPostExecute writes the schedules, loading flags and task reference
     * back into it.
     */
    public ScheduleManager presenter = null;
    public Context context = null;

    public Resources resources = null;

    /**
     * The presenter's context must already be set, because the constructor reads it and its
     * resources at once.
     */
    public GetScheduleDataTask(ScheduleManager presenter) {
        this.presenter = presenter;
        this.context = presenter.context;
        resources = context.getResources();
    }

    @Override
    public EditResponseHolder doInBackground(Void... voids) {
        String auth_token = AppLogger.getAuthToken(context);
        String device_id = AppLogger.getDeviceId(context);

        // A single holder is returned on every path except cancellation, so its response code is
        // the only way failures reach onPostExecute.
        EditResponseHolder holder = new EditResponseHolder();

        // A missing token or device id is reported as AUTH_FAILURE without touching the network.
        if (auth_token != null && device_id != null) {
            ConnectivityManager cm =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // No active network, or one not yet connected, gives NETWORK_FAILURE.
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();

            if (isConnected) {
                URL url;
                HttpURLConnection urlConnection = null;
                InputStream in = null;

                try {
                    // The schedules URL is a format string from resources, with the host name
                    // resource substituted into it.
                    url = new URL(String.format(resources.getString(StringResources.api_url_schedules),
                            resources.getString(StringResources.api_url_host_name)));

                    // A plain http URL is refused with INSECURE_CONNECTION unless the
                    // ALLOW_INSECURE_CONNECTION resource is true.
                    if (url.getProtocol().equalsIgnoreCase("http")
                            && !context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION)) {

                        holder.setResponseCode(ResultCode.INSECURE_CONNECTION);
                        return holder;
                    }

                    // With the insecure flag set, https connections get an
                    // AllowAllHostnameVerifier in place of the default one; every other case uses
                    // the plain branch below.
                    if (context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION)
                            && url.getProtocol().equalsIgnoreCase("https")) {
                        AllowAllHostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier(this);

                        HttpsURLConnection urlConnection2 = (HttpsURLConnection)url.openConnection();
                        urlConnection = urlConnection2;
                        urlConnection2.setHostnameVerifier(hostnameVerifier);
                        // Read timeout comes from an integer resource; connect timeout is fixed at
                        // 15 seconds.
                        urlConnection2.setReadTimeout(context.getResources().getInteger(Integers.GET_CAMERA_READ_TIMEOUT));
                        urlConnection2.setConnectTimeout(15000 /*milliseconds*/);
                        urlConnection2.setRequestMethod("GET");
                        // The token is sent as the raw Authorization value and the device id in
                        // X-Device-ID.
                        urlConnection2.addRequestProperty("Authorization", auth_token);
                        urlConnection2.addRequestProperty("X-Device-ID", device_id);
                        urlConnection2.connect();
                    } else {
                        HttpURLConnection urlConnection2 = (HttpURLConnection)url.openConnection();
                        urlConnection = urlConnection2;
                        urlConnection2.setReadTimeout(context.getResources().getInteger(Integers.GET_CAMERA_READ_TIMEOUT));
                        urlConnection2.setConnectTimeout(15000 /*milliseconds*/);
                        urlConnection2.setRequestMethod("GET");
                        urlConnection2.addRequestProperty("Authorization", auth_token);
                        urlConnection2.addRequestProperty("X-Device-ID", device_id);
                        urlConnection2.connect();
                    }
                } catch (Exception e) {
                    AppLogger.log(context, "GetScheduleDataTask", e.toString());

                    holder.setResponseCode(ResultCode.REFRESH_FAILURE);

                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    return holder;
                }

                // After connecting, a cancel releases the connection and returns null instead of a
                // holder.
                if (isCancelled()) {
                    urlConnection.disconnect();
                    return null;
                }

                // Stays 0 if reading the status throws, so it then falls into the default case
                // below and gives REFRESH_FAILURE.
                int response = 0;

                try {
                    response = urlConnection.getResponseCode();
                } catch (Exception e) {
                    AppLogger.log(context, "GetScheduleDataTask", e.toString());
                }

                if (response != 200) {
                    // Example: 401 gives AUTH_FAILURE, 426 gives UPGRADE_REQUIRED, and 500 or 0
                    // gives REFRESH_FAILURE.
                    switch (response) {
                        case 401:
                            holder.setResponseCode(ResultCode.AUTH_FAILURE);
                            break;
                        case 426:
                            holder.setResponseCode(ResultCode.UPGRADE_REQUIRED);
                            break;
                        default:
                            holder.setResponseCode(ResultCode.REFRESH_FAILURE);
                            break;
                    }

                    ((HttpURLConnection)urlConnection).disconnect();
                    return holder;
                }

                try {
                    in = urlConnection.getInputStream();

                    // Parsed groups are added to the holder's data before SUCCESS is set, so a
                    // parse error leaves the code at REFRESH_FAILURE.
                    parseSchedules(in, holder);

                    holder.setResponseCode(ResultCode.SUCCESS);
                } catch (Exception e) {
                    AppLogger.log(context, "GetScheduleDataTask", e.toString());

                    holder.setResponseCode(ResultCode.REFRESH_FAILURE);
                } finally {
                    // A failure closing the stream overrides an earlier SUCCESS with
                    // REFRESH_FAILURE.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            AppLogger.log(context, "GetScheduleDataTask", e.toString());

                            holder.setResponseCode(ResultCode.REFRESH_FAILURE);
                        }
                    }

                    // Runs on both the success and the parse-error path, so the connection is
                    // released either way.
                    urlConnection.disconnect();
                }
            } else {
                holder.setResponseCode(ResultCode.NETWORK_FAILURE);
            }
        } else {
            holder.setResponseCode(ResultCode.AUTH_FAILURE);
        }

        return holder;
    }

    @Override
    public void onPostExecute(EditResponseHolder holder) {
        // The result is applied only if the task was not cancelled.
        if (!isCancelled()) {
            // Clears the presenter's reference to this task before the result is applied.
            presenter.scheduleTask = null;

            ResultCode result_code = holder.getResponseCode();

            switch (result_code) {
                case SUCCESS:
                    // Replaces the presenter's list with the holder's data and marks schedules as
                    // loaded.
                    presenter.schedules = holder.getData();
                    presenter.busy = true;
                    presenter.schedulesLoaded = true;
                    // A reload after cancelTasks (an entry deleted) shows the groups again, as the
                    // user's access allows.
                    presenter.onUserModelUpdate();

                    presenter.notifyGroups();
                    break;
                case AUTH_FAILURE:
                case UPGRADE_REQUIRED:
                    // On AUTH_FAILURE or UPGRADE_REQUIRED the existing schedules are emptied and
                    // the callback is told media changed.
                    presenter.schedules.clear();
                    presenter.callback.notifyMediaChanged();
                    break;
                default:
                    // Every other code, including NETWORK_FAILURE, INSECURE_CONNECTION and
                    // REFRESH_FAILURE, is passed on to dispatchUpdate.
                    presenter.dispatchUpdate(result_code);
                    break;
            }

            // These steps run for every result code once the switch is done.
            presenter.callback.ownerSynced = false;
            presenter.callback.notifyStateChanged(SessionManager.SessionState.SCHEDULE);

            // notifyIdle fires only when the callback reports it is not busy.
            if (!presenter.callback.isBusy()) {
                presenter.callback.notifyIdle();
            }
        }
    }

    /**
     * Expects the body to be a JSON array of group objects and appends each one that parses with a
     * hash to the holder's data list.
     */
    public final void parseSchedules(InputStream in, EditResponseHolder holder) throws IOException, ParseException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        // The cast assumes holder.data is an ArrayList of ScheduleGroup; the groups are added to
        // it in place.
        ArrayList<ScheduleGroup> schedules = (ArrayList<ScheduleGroup>)holder.data;

        try {
            // Any other top-level token raises ParseException, which doInBackground turns into
            // REFRESH_FAILURE.
            if (reader.peek() != JsonToken.BEGIN_ARRAY) {
                throw new ParseException("Token is not BEGIN_ARRAY", 0);
            }

            reader.beginArray();
            while (reader.hasNext()) {
                ScheduleGroup schedule = parseSchedule(reader);

                // Groups without a hash come back null and are dropped, so the list can be shorter
                // than the array.
                if (schedule != null) {
                    schedules.add(schedule);
                }
            }
            reader.endArray();
        } finally {
            try {
                // A failure while closing is only logged and does not replace an exception already
                // thrown from the try block.
                reader.close();
            } catch (IOException e) {
                if (e.getMessage() != null) {
                    AppLogger.log(context, "GetScheduleDataTask", e.getMessage());
                }
            }
        }
    }

    /**
     * Reads one group object, taking field names from string resources. Null values and unknown
     * fields are skipped, and a non-object token raises ParseException.
     */
    public final ScheduleGroup parseSchedule(JsonReader reader) throws IOException, ParseException {
        String hash = null;
        String name = null;

        ScheduleEntryList entries = null;

        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            while (reader.hasNext()) {
                // A field whose value is JSON null is skipped, so that variable keeps its default.
                String name2 = reader.nextName();
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    if (name2.equals(resources.getString(StringResources.json_field_schedule_hash))) {
                        hash = reader.nextString();
                    } else if (name2.equals(resources.getString(StringResources.json_field_schedule_name))) {
                        name = reader.nextString();
                    } else if (name2.equals(resources.getString(StringResources.json_field_schedule_entries))) {
                        // A new list is made for each entries field found, so if the field appears
                        // twice, the last one wins.
                        entries = new ScheduleEntryList();

                        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                String entry_hash = null;
                                // Missing fields default to false flags and 0 for each time part.
                                boolean all_day = false;

                                // Index 0 is Sunday through 6 for Saturday, matching the branches
                                // below.
                                boolean[] days = new boolean[7];
                                Integer start_hour = 0;
                                Integer start_minute = 0;
                                Integer end_hour = 0;
                                Integer end_minute = 0;

                                if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        String entry_field = reader.nextName();
                                        if (reader.peek() == JsonToken.NULL) {
                                            reader.skipValue();
                                        } else {
                                            if (entry_field.equals(resources.getString(StringResources.json_field_schedule_entry_hash))) {
                                                entry_hash = reader.nextString();
                                            } else if (entry_field.equals(resources.getString(StringResources.json_field_schedule_entry_all_day))) {
                                                // A flag is true only when its string value is "1",
                                                // compared without case; for example "0" or "true"
                                                // give false.
                                                all_day = reader.nextString().equalsIgnoreCase("1");
                                            } else  if (entry_field.equals(resources.getString(StringResources.json_field_schedule_entry_sun))) {
                                                days[0] = reader.nextString().equalsIgnoreCase("1");
                                            } else if (entry_field.equals(resources.getString(StringResources.json_field_schedule_entry_mon))) {
                                                days[1] = reader.nextString().equalsIgnoreCase("1");
                                            } else if (entry_field.equals(resources.getString(StringResources.json_field_schedule_entry_tue))) {
                                                days[2] = reader.nextString().equalsIgnoreCase("1");
                                            } else if (entry_field.equals(resources.getString(StringResources.json_field_schedule_entry_wed))) {
                                                days[3] = reader.nextString().equalsIgnoreCase("1");
                                            } else if (entry_field.equals(resources.getString(StringResources.json_field_schedule_entry_thu))) {
                                                days[4] = reader.nextString().equalsIgnoreCase("1");
                                            } else if (entry_field.equals(resources.getString(StringResources.json_field_schedule_entry_fri))) {
                                                days[5] = reader.nextString().equalsIgnoreCase("1");
                                            } else if (entry_field.equals(resources.getString(StringResources.json_field_schedule_entry_sat))) {
                                                days[6] = reader.nextString().equalsIgnoreCase("1");
                                            } else if (entry_field.equals(resources.getString(StringResources.json_field_schedule_entry_start_hour))) {
                                                start_hour = reader.nextInt();
                                            } else if (entry_field.equals(resources.getString(StringResources.json_field_schedule_entry_start_minute))) {
                                                start_minute = reader.nextInt();
                                            } else if (entry_field.equals(resources.getString(StringResources.json_field_schedule_entry_end_hour))) {
                                                end_hour = reader.nextInt();
                                            } else if (entry_field.equals(resources.getString(StringResources.json_field_schedule_entry_end_minute))) {
                                                end_minute = reader.nextInt();
                                            } else {
                                                reader.skipValue();
                                            }
                                        }
                                    }
                                    reader.endObject();

                                    // Entries with a missing or empty hash are dropped silently.
                                    if (entry_hash != null && entry_hash.length() > 0) {
                                        ScheduleEntry entry = new ScheduleEntry();
                                        entry.setHash(entry_hash);

                                        // Days are copied only when the entry's array is also
                                        // seven long; otherwise the entry keeps its own days.
                                        if (days.length == entry.days.length) {
                                            for (int i = 0; i < days.length; i ++) {
                                                entry.days[i] = days[i];
                                            }
                                        }

                                        entry.setAllDay(all_day);

                                        // For all-day entries the parsed times are not applied, so
                                        // the entry keeps its own time defaults.
                                        if (!all_day) {
                                            entry.setStartHour(start_hour);
                                            entry.setStartMinute(start_minute);
                                            entry.setEndHour(end_hour);
                                            entry.setEndMinute(end_minute);
                                        }

                                        entries.add(entry);
                                    }
                                } else {
                                    // Each element of the entries array must be an object, or the
                                    // whole parse fails.
                                    throw new ParseException("Token is not BEGIN_OBJECT", 0);
                                }
                            }
                            reader.endArray();
                        } else {
                            // An entries value that is neither null nor an array also fails the
                            // parse.
                            throw new ParseException("Token is not BEGIN_ARRAY", 0);
                        }
                    } else {
                        reader.skipValue();
                    }
                }
            }
            reader.endObject();
        } else {
            throw new ParseException("Token is not BEGIN_OBJECT", 0);
        }

        // A group without a hash is signalled with null, and parseSchedules then skips it.
        if (hash == null) {
            return null;
        }

        // The name may still be null here, since it is optional in the JSON.
        ScheduleGroup schedule = new ScheduleGroup(hash, name);

        // If there was no entries field, the group keeps whatever entries its constructor set.
        if (entries != null) {
            schedule.entries = entries;
        }

        return schedule;
    }
}
