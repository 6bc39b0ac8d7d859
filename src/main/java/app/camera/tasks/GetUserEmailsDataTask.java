/*
 * Fetches the current user's email list with a GET request and hands it to the user model. The
 * base task drives the request: createResponse supplies the NameListResponse that parseEmails
 * fills in, parseResponse reads the body after the base class's own handling, and onPostExecute
 * forwards the filled response to the model unless the task was cancelled.
 */
package app.camera.tasks;

import android.util.JsonReader;
import android.util.JsonToken;

import app.camera.session.SessionManager;
import app.ids.Integers;
import app.ids.StringResources;
import app.log.AppLogger;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;

import com.fenvotor.android.model.user.UserModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class GetUserEmailsDataTask extends NetworkTask {
    public UserModel userModel = null;

    public GetUserEmailsDataTask(UserModel userModel) {
        // The retry limit comes from an integer resource, and userModel must be non-null because
        // its context is read before the field is assigned.
        super(userModel.getContext().getResources().getInteger(Integers.MAX_CONNECTION_RETRIES));
        this.userModel = userModel;
    }

    @Override
    public String getTag() {
        return "GetUserEmailsDataTask";
    }

    @Override
    public String getUrl() {
        return String.format(SessionManager.instance.context.getString(StringResources.api_url_user_emails), SessionManager.instance.context.getString(StringResources.api_url_host_name));
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public NetworkResult createResponse() {
        return new NameListResponse();
    }

    @Override
    public ResultCode parseResponse(HttpURLConnection connection) throws IOException {
        // The base class's code is kept unless the body fails the top-level array check; an
        // IOException from reading or from malformed JSON propagates instead of becoming FAILURE.
        ResultCode result = super.parseResponse(connection);
        InputStream inputStream = connection.getInputStream();
        try
        {
            parseEmails(inputStream);
        } catch (ParseException e) {
            result = ResultCode.FAILURE;
        }

        return result;
    }

    @Override
    public void onPostExecute(Object obj) {
        NameListResponse response = (NameListResponse )obj;
        if (!isCancelled()  )
            userModel.processGetUserEmailsDataResponse(response);
    }

    public final void parseEmails(InputStream resultStream) throws IOException, ParseException {
        JsonReader reader = new JsonReader(new InputStreamReader(resultStream, "UTF-8"));
        List<String> emails = new ArrayList();

        try {
            if (reader.peek() != JsonToken.BEGIN_ARRAY)
                throw new ParseException("Token is not BEGIN_ARRAY", 0);
            reader.beginArray();
            while (reader.hasNext()) {
                // Only string elements are kept, so ["a@b", 3, null, "c@d"] yields ["a@b", "c@d"]
                // and an empty array yields an empty list.
                if (reader.peek() == JsonToken.STRING)
                    emails.add( reader.nextString());
                else
                    reader.skipValue();
            }
            reader.endArray();

            ((NameListResponse)response).names = emails;
        } finally {
            try {
                // Closing the JsonReader also closes the wrapped stream; a close error is
                // swallowed, so it never replaces a parse error already in flight, and it is
                // logged only when it carries a message.
                reader.close();
            } catch (Exception e) {
                if(e.getMessage() != null)
                {
                    AppLogger.log(SessionManager.instance.context, "GetUserEmailsDataTask", e.getMessage());
                }
            }
        }
    }
}
