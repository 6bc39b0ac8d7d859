/*
 * Carries the camera, command and params of a ModifyCameraDataTask request back to its owner,
 * together with the fields parsed from the reply. putField is the only writer of responseFields,
 * and it ignores calls with a null or empty key or a null value.
 */
package app.camera.task;

import java.util.HashMap;

import app.net.NetworkResult;
import app.camera.session.CameraEditAction;

public class ModifyCameraResponse extends NetworkResult {

    public CameraEditAction camera = null;

    public String command = null;

    public HashMap<String, Object> params;

    public HashMap<String, Object> responseFields = new HashMap<>();

    public ModifyCameraResponse() {

    }

    public ModifyCameraResponse(CameraEditAction camera, String command, HashMap<String, Object> params) {

        this.camera = camera;

        this.command = command;

        this.params = params;
    }

    public void putField(String key, Object field) {

        if (key != null && key.length() > 0 && field != null) {

            responseFields.put(key, field);
        }
    }
}
