/*
 * Creates one camera label on the server. The task POSTs a JSON object holding the label name to
 * the camera-labels URL, reads back a single JSON object into a Label on an
 * AddCameraLabelResponse, and hands that response to the user model. The body and URL are built
 * from string resources read through the SessionManager's context. parseResponse keeps the base
 * result code unless parseLabelResponse rejects the body, and onPostExecute forwards the result
 * unless the task was cancelled.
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

import app.camera.add.Label;
import app.camera.session.SessionManager;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.log.Logger;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class AddCameraLabelDataTask extends NetworkTask {

	/**
	 * Receives the response in onPostExecute, which calls it without a null check, so it must be
	 * set.
	 */
	public UserModel userModel = null;
	/**
	 * Sent as the only field of the request body, under the key held in the key_camera_label_name
	 * resource.
	 */
	public String labelName = null;

	@Override
	public NetworkResult createResponse() {
		return new AddCameraLabelResponse();
	}

	@Override
	public byte[] getRequestBody() {

        JSONObject outputObject = new JSONObject();
		outputObject.put(SessionManager.instance.context.getString(StringResources.key_camera_label_name), this.labelName);

        Logger.log(SessionManager.instance.context, "AddCameraLabelsDataTask", "Output: " + outputObject.toString());

		// String.getBytes() with no argument encodes in the platform's default charset.
		return outputObject.toString().getBytes();
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	public String getUrl() {
		// The resource is a format pattern whose placeholder takes the host name.
		// GetCameraLabelsDataTask uses the same URL, and DeleteCameraLabelDataTask adds a label id
		// to it.
		String url = String.format(
                SessionManager.instance.context.getString(StringResources.api_url_camera_labels),
                SessionManager.instance.context.getString(StringResources.api_url_host_name));
		return url;
	}

	@Override
	public String getTag() {
		return "AddCameraLabelsDataTask";
	}

	@Override
	public void onPostExecute(Object object) {
        AddCameraLabelResponse response = (AddCameraLabelResponse)object;

        // check if canceled
        if (isCancelled()) {
            return;
        }

        Logger.log(SessionManager.instance.context, "AddCameraLabelsDataTask", "Response Code: " + response.getResponseCode().toString());

        this.userModel.processAddCameraLabelDataResponse(response);
	}

	/**
	 * Parse response
	 *
	 */
	public final void parseLabelResponse(InputStream content) throws IOException, ParseException {
        // A single JSON value is expected on the stream, decoded as UTF-8.
        JsonReader reader = new JsonReader(new InputStreamReader(content, "UTF-8"));
        // Filled through put while the object's fields are read, then checked through getLabelId
        // and getLabel once the object ends.
        Label label = new Label();

        try {
            // expects a single camera label object
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            	throw new ParseException("Token is not BEGIN_OBJECT", 0);
            }
            
            reader.beginObject();

            while(reader.hasNext()) {
            	String name = reader.nextName();

                // A field whose value is null is skipped, so an id or name sent as null leaves the
                // label incomplete, and the check after the loop rejects it.
                if (reader.peek() == JsonToken.NULL) {
                	reader.skipValue();
                } else if (name.equals(SessionManager.instance.context.getString(StringResources.json_field_camera_label_id))) {
                    label.put("label_id", reader.nextString());
                } else if (name.equals(SessionManager.instance.context.getString(StringResources.json_field_camera_label_name))) {
                    label.put("label", reader.nextString());
                } else {
                    // Unknown fields are consumed and ignored, so extra fields from the server do
                    // not break parsing.
                    reader.skipValue();
                }
            }

            reader.endObject();

            // Both id and name are required. For example, an object carrying only the id field
            // throws ParseException, and parseResponse turns that into FAILURE.
            if (label.getLabelId() != null && label.getLabel() != null) {
            	((AddCameraLabelResponse) response).label = label;
            } else {
            	throw new ParseException("Camera Label is invalid format", 0);
            }
        } finally {
            // Errors from close are only logged, so they never replace an exception thrown by the
            // parsing above.
            try {
            	reader.close();
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Logger.log(SessionManager.instance.context, "AddCameraLabelsDataTask", e.getMessage());
                }
            }
        }
	}

    /**
     * The body is read whatever status the base class reported. HttpURLConnection.getInputStream
     * throws IOException for HTTP error statuses, and that exception propagates from here. Only a
     * ParseException downgrades the result to FAILURE.
     */
    @Override
    public ResultCode parseResponse(HttpURLConnection netConnection) throws IOException {

        // parse result code & check for errors
        ResultCode response = super.parseResponse(netConnection);

        // parse the response body
        InputStream content = netConnection.getInputStream();
        try {
        	parseLabelResponse(content);
        } catch (ParseException e) {
            response = ResultCode.FAILURE;
        }

        return response;
    }

	public AddCameraLabelDataTask(UserModel userModel, String labelName) {
		// The retry count comes from the MAX_CONNECTION_RETRIES integer resource.
		super(userModel.getContext().getResources().getInteger(Integers.MAX_CONNECTION_RETRIES));
		
		this.userModel = userModel;
		this.labelName = labelName;
	}

}
