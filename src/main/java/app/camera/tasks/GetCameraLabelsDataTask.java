/*
 * Fetches all camera labels with a GET to the camera-labels URL and parses a JSON array of label
 * objects into a list on a GetCameraLabelsResponse. That response is passed to the user model
 * unless the task was cancelled. parseResponse keeps the base result code, and a malformed body
 * turns it into FAILURE.
 */
package app.camera.tasks;

import android.util.JsonReader;
import android.util.JsonToken;

import com.fenvotor.android.model.user.UserModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import app.camera.add.Label;
import app.camera.session.SessionManager;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.log.Logger;

@SuppressWarnings("rawtypes")
public class GetCameraLabelsDataTask extends NetworkTask {

	public UserModel userModel = null;
	
	@Override
	public NetworkResult createResponse() {
		return new GetCameraLabelsResponse();
	}

	@Override
	public String getMethod() {
		return "GET";
	}

	@Override
	public String getUrl() {
		String url = String.format(
                SessionManager.instance.context.getString(StringResources.api_url_camera_labels),
                SessionManager.instance.context.getString(StringResources.api_url_host_name));
		return url;
	}

	@Override
	public String getTag() {
		return "GetCameraLabelsDataTask";
	}

	@Override
	public void onPostExecute(Object object) {
        GetCameraLabelsResponse response = (GetCameraLabelsResponse)object;

        // check if canceled
        if (isCancelled()) {
            return;
        }

        Logger.log(SessionManager.instance.context, "GetCameraLabelsDataTask", "Response Code: " + response.getResponseCode().toString());

        // A missing model simply drops the response.
        if (this.userModel != null) {
        	this.userModel.processGetCameraLabelsDataResponse(response);
        }
	}

	/**
	 * Parse response
	 *
	 */
	public final void parseLabelsResponse(InputStream content) throws IOException, ParseException {
        JsonReader reader = new JsonReader(new InputStreamReader(content, "UTF-8"));
        List<Label> labels = new ArrayList<Label>();
        // A single Label instance is filled for each array element, copied into the list, then
        // cleared for the next element.
        Label label = new Label();

        try {
            // expects a JSON array of camera labels
            if (reader.peek() != JsonToken.BEGIN_ARRAY) {
            	throw new ParseException("Token is not BEGIN_ARRAY", 0);
            }

            reader.beginArray();

            while(reader.hasNext()){
                // Array elements that are not objects are skipped without failing the parse.
                if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                	reader.beginObject();

                    while (reader.hasNext()) {
                    	String name = reader.nextName();

                        // A field whose value is null is skipped, so an id or name sent as null
                        // makes the element fail the check after this loop.
                        if (reader.peek() == JsonToken.NULL) {
                        	reader.skipValue();
                        } else if (name.equals(SessionManager.instance.context.getString(StringResources.json_field_camera_label_id))) {
                            label.put("label_id", reader.nextString());
                        } else if (name.equals(SessionManager.instance.context.getString(StringResources.json_field_camera_label_name))) {
                            label.put("label", reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                    }

                    reader.endObject();

                    // One invalid element fails the whole parse. For example, in [valid,
                    // name-only], the second element throws ParseException, so the list is never
                    // stored on the response.
                    if (label.getLabelId() != null && label.getLabel() != null) {
                        // A clone is stored because the same instance is cleared right after and
                        // refilled for the next element.
                        labels.add((Label)label.clone());
                        label.clear();
                    } else {
                    	throw new ParseException("Camera Label is invalid format", 0);
                    }
                } else {
                	reader.skipValue();
                }
            }

            reader.endArray();
            
            ((GetCameraLabelsResponse) this.response).labels = labels;
        } finally {
        	// Unlike the add task, an exception from close is not caught here.
        	reader.close();
        }
	}

	/**
	 * HttpURLConnection.getInputStream throws IOException for HTTP error statuses, and that
	 * exception propagates. Only a ParseException changes the result to FAILURE.
	 */
	@Override
	public ResultCode parseResponse(HttpURLConnection netConnection) throws IOException {

		// parse result code & check for errors
		ResultCode response = super.parseResponse(netConnection);

		// parse the response body
		InputStream content = netConnection.getInputStream();
		try {
			parseLabelsResponse(content);
		} catch (ParseException e) {
			response = ResultCode.FAILURE;
		}

		return response;
	}

	public GetCameraLabelsDataTask(UserModel userModel) {
		// The retry count comes from the MAX_CONNECTION_RETRIES integer resource.
		super(userModel.getContext().getResources().getInteger(Integers.MAX_CONNECTION_RETRIES));
		
		this.userModel = userModel;
	}

}
