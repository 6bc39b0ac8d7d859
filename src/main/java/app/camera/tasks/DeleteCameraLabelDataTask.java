/*
 * Deletes one camera label by sending DELETE to the camera-labels URL with the label's id
 * appended. A DeleteCameraLabelResponse carrying that same Label is passed to the user model,
 * unless the task was cancelled.
 */
package app.camera.tasks;

import com.fenvotor.android.model.user.UserModel;

import app.camera.add.Label;
import app.camera.session.SessionManager;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.log.Logger;

@SuppressWarnings("rawtypes")
public class DeleteCameraLabelDataTask extends NetworkTask {

	public UserModel userModel = null;
    public Label label = null;

    @Override
    public NetworkResult createResponse() {
        // The label is attached up front so the model's handler knows which label the result
        // refers to, since no response body is parsed here.
        return new DeleteCameraLabelResponse(this.label);
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }

    @Override
    public String getUrl() {
        // The id is appended directly, with no separator added, so label must be non-null and the
        // formatted base must end where the id belongs.
        String url = String.format(
                SessionManager.instance.context.getString(StringResources.api_url_camera_labels),
                SessionManager.instance.context.getString(StringResources.api_url_host_name))
                + this.label.getLabelId();
        return url;
    }

    @Override
    public String getTag() {
    	return "DeleteCameraLabelDataTask";
    }

    @Override
    public void onPostExecute(Object object) {
        DeleteCameraLabelResponse response = (DeleteCameraLabelResponse)object;

        if(isCancelled()) // check if canceled
            return;

        Logger.log(SessionManager.instance.context, "DeleteCameraLabelDataTask", "Response Code: " + response.getResponseCode().toString());

        // Called without a null check, so userModel must be set.
        this.userModel.processDeleteCameraLabelDataResponse(response);
    }

    public DeleteCameraLabelDataTask(UserModel userModel, Label label) {
        super(userModel.getContext().getResources().getInteger(Integers.MAX_CONNECTION_RETRIES));

        this.userModel = userModel;
        this.label = label;
    }


}
