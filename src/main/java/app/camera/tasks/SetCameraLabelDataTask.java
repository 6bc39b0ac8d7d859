/*
 * Sends a label and an optional camera list as a JSON PUT body to the camera-labels endpoint, then
 * passes the resulting EmailsResponse to the user model. The retry limit is read from the user's
 * context, while the URL and logging use SessionManager's shared context.
 */
package app.camera.tasks;

import com.fenvotor.android.model.user.UserModel;

import app.camera.add.Label;
import app.camera.session.SessionManager;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.log.AppLogger;

import java.util.List;

////////////////////////////////
// Class: SetCameraLabelDataTask
////////////////////////////////
public class SetCameraLabelDataTask extends NetworkTask {

    // Variables
    public UserModel user = null;
    public Label labelInfo = null;
    public List<String> cameras = null;

    // Constructor
    public SetCameraLabelDataTask(final UserModel user, final Label labelInfo, final List<String> cameras) {
        // The retry count comes from an integer resource and is passed to the superclass; a null
        // user throws here.
        super(user.getContext().getResources().getInteger(Integers.MAX_CONNECTION_RETRIES));

        // Initialize
        this.user = user;
        this.labelInfo = labelInfo;
        this.cameras = cameras;
    }

    @Override
    public NetworkResult createResponse() {

        // Initialize
        EmailsResponse response = new EmailsResponse(this.labelInfo, this.cameras);

        return response;
    }

    @Override
    public byte[] getRequestBody() {

        org.json.JSONObject json = new org.json.JSONObject(this.labelInfo);
        // The "cameras" key is added only when a list was given, so a null list leaves it out of
        // the body instead of sending null.
        if (this.cameras != null) {
            org.json.JSONArray cams = new org.json.JSONArray(this.cameras);
            json.put("cameras", cams);
        }

        AppLogger.log(SessionManager.context, "SetCameraLabelDataTask", "Output: " + json.toString());

        // Encoded with the platform default charset.
        return json.toString().getBytes();
    }

    @Override
    public String getMethod() {
        return "PUT";
    }

    @Override
    public String getTag() {
        return "SetCameraLabelDataTask";
    }

    @Override
    public String getUrl() {
        String url = String.format(SessionManager.context.getString(StringResources.api_url_camera_labels), SessionManager.context.getString(StringResources.api_url_host_name));

        return url;
    }

    @Override
    public void onPostExecute(Object _response) {
        EmailsResponse response = (EmailsResponse) (_response);

        // The cast above runs first, so a result of another type throws even for a cancelled task;
        // the user model is notified only when the task was not cancelled.
        if (!isCancelled()) {

            AppLogger.log(SessionManager.context, "SetCameraLabelDataTask", "Response Code: " + response.getResponseCode().toString());
            this.user.processSetCameraLabelDataResponse(response);
        }
    }
}
