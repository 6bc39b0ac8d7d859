/*
 * Sends one schedule entry's JSON to the server as an HTTP PUT on a background thread, then
 * applies the outcome to the shared ScheduleManager on the UI thread. doInBackground checks for a
 * stored token, device id and active network before calling sendEditRequest, which builds the
 * connection, writes the body, and maps the HTTP status to a ResultCode. An EOFException makes
 * sendEditRequest call itself with a higher try count, bounded by maxRetries. onPostExecute then
 * replaces the matching entry in the manager's schedules, or cancels tasks, or shows an error
 * toast, depending on the code.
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
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.ResultCode;
import app.schedule.ScheduleEntry;
import app.schedule.ScheduleGroup;
import app.schedule.ScheduleManager;
import app.log.AppLogger;

/**
 * Submits changes to a {@link ScheduleEntry}
 *
 * @see AsyncTask
 */
public class  EditScheduleEntryTask extends AsyncTask<Void, Void, ScheduleFetchResult>
{
  /**
   * Static, so every task shares one limit; each constructor call reloads it from the integer
   * resource.
   */
  public static int maxRetries;
  public ScheduleManager presenter = null;
  public ScheduleEntry entry = null;
  public String entryId = null;
  public Context context = null;
  public Resources resources = null;

  public EditScheduleEntryTask(ScheduleManager callbackListener, ScheduleEntry entry,
                               String entryId)
  {
    this.presenter = callbackListener;
    this.entry = entry;
    this.entryId = entryId;
    this.context = callbackListener.context;
    this.resources = context.getResources();
    maxRetries = this.resources.getInteger(Integers.MAX_CONNECTION_RETRIES);
  }

  @Override
  public ScheduleFetchResult doInBackground(Void... params)
  {
    // The result always carries the entry and id, so onPostExecute can locate the entry even when
    // the request fails.
    ScheduleFetchResult result = new ScheduleFetchResult(this.entry, this.entryId);
    String tokenString = AppLogger.getToken(this.context);
    String deviceId = AppLogger.getDeviceId(this.context);
    ResultCode returnCode = ResultCode.NULL;

    // Missing credentials give AUTH_FAILURE without any network check or request.
    if ((tokenString != null) && (deviceId != null))
    {
      ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
      boolean isConnected = ((activeNetwork != null) && (activeNetwork.isConnected()));

      if (isConnected)
        returnCode = sendEditRequest(tokenString, deviceId, 0);
      else
        returnCode = ResultCode.NETWORK_FAILURE;
    }
    else
      returnCode = ResultCode.AUTH_FAILURE;
    result.setResponseCode(returnCode);
    return result;
  }

  /**
   * Main method to send the update request.
   *
   * @param tokenString Authorization token string.
   * @param deviceId Device id of the current device.
   * @param tries The number of tries that this method has attempted to send a request. The method needs
   *   to set a maximum number of tries that the system will attempt so that way it will not enter
   *   a recursive loop.
   *
   * @return A generated ResultCode object. If an error occurs it will describe the error, otherwise
   * it will return a success code. Returns null if the task was cancelled.
   */
  public final ResultCode sendEditRequest(String tokenString, String deviceId, int tries)
  {
    // With maxRetries = 2, calls run with tries 0, 1 and 2; a call with tries 3 stops here, so at
    // most maxRetries + 1 requests are sent.
    if (tries > EditScheduleEntryTask.maxRetries)
      return ResultCode.EDIT_FAILURE;

    ResultCode returnCode = ResultCode.NULL;
    URL url = null;
    HttpURLConnection connection = null;
    BufferedOutputStream buffer = null;
    try
    {
      String jsonBody = this.entry.toJson(this.context, null);
      //debug logging of the json object
      AppLogger.log(this.context, "EditScheduleEntryDataTask", jsonBody);
      if (jsonBody == null)
        return ResultCode.EDIT_FAILURE;
      // The fixed streaming length below is taken from this byte array, so it matches the bytes
      // actually written rather than the string's character count.
      byte[] jsonBodyData = jsonBody.getBytes();
      // The entries URL resource is formatted with the host name, and the entry's hash is appended
      // as the last path part.
      url = new URL(String.format(resources.getString(StringResources.api_url_entries),
        resources.getString(StringResources.api_url_host_name)) + this.entry.hash );

      // If the URL is not secure and we are not supposed to connect via an insecure
      // connection, then stop the request
      if (url.getProtocol().equalsIgnoreCase("http") &&
        !resources.getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION))
        return ResultCode.INSECURE_CONNECTION;
      // This branch only applies when the insecure-connection flag is on and the URL is https; its
      // verifier defers to the platform default verifier.
      if (this.context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) &&
        url.getProtocol().equalsIgnoreCase("https"))
      {
        HostnameVerifier hostnameVerifier = new HostnameVerifier()
        {
          @Override
          public boolean verify(String hostname, SSLSession session)
          {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
          }
        };
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setHostnameVerifier(hostnameVerifier);
        connection = conn;
      }
      else
        connection = (HttpURLConnection) url.openConnection();
      int timeout = this.context.getResources().getInteger(Integers.GENERAL_READ_TIMEOUT);
      connection.setReadTimeout(timeout);
      //if this connection has had a previous attempt
      if (tries > 0)
        connection.setRequestProperty("Connection", "close");
      connection.setConnectTimeout(15000);
      connection.setDoOutput(true);
      connection.setRequestMethod("PUT");
      // Fixed-length mode needs the exact body size before connect, and the request fails if a
      // different number of bytes is written.
      connection.setFixedLengthStreamingMode(jsonBodyData.length);
      connection.addRequestProperty("Authorization", tokenString);
      connection.addRequestProperty("X-Device-ID", deviceId);
      connection.connect();

      buffer = new BufferedOutputStream(connection.getOutputStream());
      buffer.write(jsonBodyData);
      buffer.flush();
      buffer.close();
      // Nulling the stream stops the EOF and finally handlers from closing it a second time.
      buffer = null;

      // Checked after the body is sent, so a cancelled task has already delivered its edit but
      // skips reading the response.
      if (isCancelled())
        return null;
      int reponseCode = connection.getResponseCode();
      //force close the connection
      connection.disconnect();
      AppLogger.log(this.context, "EditScheduleEntryDataTask", "Response Code: " + reponseCode);
      // Only 200 counts as success; for example 204 or 500 both fall to FAILURE, and 401 and 426
      // get their own codes.
      switch (reponseCode)
      {
        case HttpURLConnection.HTTP_OK:
          returnCode = ResultCode.SUCCESS;
          break;
        case 426:
          returnCode = ResultCode.UPGRADE_REQUIRED;
          break;
        case HttpURLConnection.HTTP_UNAUTHORIZED:
          returnCode = ResultCode.AUTH_FAILURE;
          break;
        default:
          returnCode = ResultCode.FAILURE;
      }
    }
    catch (EOFException excp)
    {
      AppLogger.log(this.context, "EditScheduleEntryDataTask", excp.toString());
      // Here the limit uses >=, so an EOF on the last allowed try gives EDIT_FAILURE instead of
      // recursing.
      if (tries >= EditScheduleEntryTask.maxRetries)
        return ResultCode.EDIT_FAILURE;
      //interrupted connection retry
      if (buffer != null)
      {
        try
        {
          buffer.close();
          buffer = null;
        }
        catch (IOException ex)
        {
          AppLogger.log(this.context, "EditScheduleEntryDataTask", ex.toString());
        }
      }
      if (connection != null)
        connection.disconnect();
      // Cleared before recursing so the finally block of this call does not disconnect again after
      // the nested call returns.
      connection = null;
      return sendEditRequest(tokenString, deviceId, tries + 1);
    }
    catch (IOException excp)
    {
      AppLogger.log(this.context, "EditScheduleEntryDataTask", excp.toString());
      returnCode = ResultCode.EDIT_FAILURE;
    }
    finally
    {
      // Runs on every exit path, including after a retry returned, and releases whatever stream or
      // connection is still held.
      if (buffer != null)
      {
        try
        {
          buffer.close();
          buffer = null;
        }
        catch (IOException ex)
        {
          AppLogger.log(this.context, "EditScheduleEntryDataTask", ex.toString());
          returnCode = ResultCode.EDIT_FAILURE;
        }
      }
      if (connection != null)
      {
        connection.disconnect();
        connection = null;
      }
    }
    return returnCode;
  }

  @Override
  public void onPostExecute(final ScheduleFetchResult result)
  {
    // Skipped when the manager is not ready, leaving its loadTask and canView untouched.
    if ((!this.isCancelled()) && (this.presenter.ready))
    {
      this.presenter.loadTask = null;
      this.presenter.canView = false;
      ResultCode code = result.getResponseCode();
      switch (code)
      {
        case SUCCESS:
        {
          // The group is matched by its hash against the result's scheduleName, then the entry
          // within it by hash.
          for (ScheduleGroup group : this.presenter.schedules)
            if (group.hash.equals(result.scheduleName))
            {
              ArrayList<ScheduleEntry> entries = group.entries;
              for (ScheduleEntry entry : entries)
                if (entry.hash.equals(result.getScheduleData().hash))
                {
                  // set replaces the element without changing the list's size, so doing it inside
                  // the for-each loop does not disturb the iterator; returning right away ends
                  // both loops.
                  int index = entries.indexOf(entry);
                  entries.set(index, result.getScheduleData());
                  this.presenter.notifyGroups();
                  return;
                }
            }
          // no matching entry was found, nothing to refresh
          return;
        }
        case AUTH_FAILURE:
        case UPGRADE_REQUIRED:
        {
          // Auth and upgrade failures stop the manager's other tasks and notify the callback, and
          // return before the group refresh below.
          this.presenter.cancelTasks();
          this.presenter.callback.notifyMediaChanged();
          return;
        }
        default:
        {
          // Any other code, including NETWORK_FAILURE, EDIT_FAILURE and INSECURE_CONNECTION, is
          // shown to the user as its localized text and forwarded to the manager.
          Toast.makeText(this.presenter.context, code.toLocalizedString(this.presenter.context), Toast.LENGTH_LONG).show();
          this.presenter.dispatchUpdate(code);
          break;
        }
      }
      // Reached only from the default case, since the other cases return first.
      this.presenter.notifyGroups();
    }
  }

}
