/*
 * Checks the text typed into the delete-all-media dialog. When it matches the expected
 * confirmation string and both a camera and a repository exist, it shows blocking progress and
 * starts a background task that deletes the camera's media. A mismatch or a missing camera shows
 * an input error alert, and a dialog closed without OK does nothing.
 */
package app.camera.settings;

import android.os.AsyncTask;

import app.camera.add.Camera2;
import app.camera.add.CameraModel;
import app.camera.task.DeleteAllCamerasTask;
import app.dialog.TextFieldDialog;
import app.ids.StringResources;
import app.log.AppLogger;

public class DeleteAllMediaListener implements TextFieldDialog.TextFieldCallback {
    public final CameraSettingsFragment2 fragment;

    public DeleteAllMediaListener(CameraSettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubmit(boolean isOkay, String field_label, String field_text) {
        if (isOkay) {
            // The comparison is exact and case-sensitive, against the string resource read through
            // the repository's context.
            boolean success = fragment.cameraRepository != null
                    && field_text.equals(fragment.cameraRepository.context.getResources().getString(StringResources.camera_delete_text_input_match))
                    && fragment.camera != null;

            if (success) {
                fragment.showBlockingProgress(fragment.getResources().getString(StringResources.label_add_camera_processing), null, true);
                CameraModel cameraModel = fragment.cameraRepository;
                Camera2 camera = fragment.camera;
                AppLogger.log(cameraModel.context, "CameraModel", "Delete All Media");
                // Cancel a running delete before starting a new one
                if (cameraModel.formatTask != null) {
                    cameraModel.formatTask.cancel(true);
                    cameraModel.formatTask = null;
                }
                cameraModel.formatTask = new DeleteAllCamerasTask(cameraModel, camera);
                // Runs on the shared thread pool rather than the serial AsyncTask queue.
                cameraModel.formatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            } else {
                CameraSettingsFragment2.showAlert(fragment, fragment.getLabel(StringResources.label_camera_delete_all_media_input_error_title), fragment.getLabel(StringResources.label_camera_delete_all_media_input_error_message));
            }
        }
    }
}
