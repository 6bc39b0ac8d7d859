/*
 * Sends a camera move command as a PUT and hands the outcome back to the owning CameraModel. The
 * body is a JSON object holding the camera hash and the direction's string form, under field names
 * taken from string resources. The URL is the api_url_cameras_ptz template filled with the API
 * host name. createResponse echoes the hash and direction into the result. onPostExecute logs the
 * result's response code and passes the result to processMoveResponse unless the task was
 * cancelled.
 */
package app.camera.task;

import app.ids.Integers;
import app.ids.StringResources;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.camera.session.PtzDirection;
import app.camera.session.SessionManager;
import app.camera.add.CameraModel;
import org.json.JSONObject;
import app.log.AppLogger;

public class PtzDataTask extends NetworkTask {

    public CameraModel owner = null;

    public String cameraHash;

    public PtzDirection direction;

    public PtzDataTask(CameraModel owner, String cameraHash, PtzDirection direction) {

        // Retries up to the MAX_CONNECTION_RETRIES resource value, unlike the single-attempt
        // ModifyCameraDataTask commands.
        super(owner.context.getResources().getInteger(Integers.MAX_CONNECTION_RETRIES));

        this.owner = owner;

        this.cameraHash = cameraHash;

        this.direction = direction;
    }

    @Override
    public NetworkResult createResponse() {

        return new PtzDataResponse(cameraHash, direction);
    }

    @Override
    public byte[] getRequestBody() {

        JSONObject cameraJSON = new JSONObject();

        //Add pairs onto a json object to send;
        cameraJSON.put(SessionManager.context.getString(StringResources.json_field_camera_hash), cameraHash);

        // A null direction throws here, because toString is called on it.
        cameraJSON.put(SessionManager.context.getString(StringResources.json_field_ptz_direction), direction.toString());

        return cameraJSON.toString().getBytes();
    }

    @Override
    public String getUrl() {

        return String.format(SessionManager.context.getString(StringResources.api_url_cameras_ptz), SessionManager.context.getString(StringResources.api_url_host_name));
    }

    @Override
    public void onPostExecute(Object o) {

        PtzDataResponse response = (PtzDataResponse)o;

        // The response code is logged before the owner sees the result, so failed moves also leave
        // a log line.
        if (!isCancelled()) {

            AppLogger.log(SessionManager.context, "PTZDataTask", "Response Code: " + response.getResponseCode().toString());

            owner.processMoveResponse(response);
        }
    }

    @Override
    public String getTag() {

        return "PTZDataTask";
    }

    @Override
    public String getMethod() {

        return "PUT";
    }
}
