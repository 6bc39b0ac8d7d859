/*
 * Handles the answer to a delete-label confirmation. On a positive answer with a label selected,
 * it shows a blocking updating overlay, drops the selected label from the adapter's list and asks
 * the user model to remove it; a negative answer does nothing.
 */
package app.camera.labels;

import app.camera.add.Label;
import app.dialog.OkDialog.ResultCallback;
import app.ids.StringResources;
import app.settings.cameralabels.CameraLabelAdapter;

public class CameraLabelDeleteCallback implements ResultCallback {
  public final CameraLabelsFragment fragment;

  public CameraLabelDeleteCallback(CameraLabelsFragment fragment) { this.fragment = fragment; }

  @Override
  public void onResult(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      CameraLabelsFragment localCameraLabelsFragment = fragment;
      if (localCameraLabelsFragment.labelsAdapter.getSelectedLabel() != null)
      {
        // The fragment's reloadLabels hides this overlay after a successful update, and onPause
        // hides it as well.
        localCameraLabelsFragment.showBlockingProgress(localCameraLabelsFragment.getResources().getString(StringResources.label_updating), null, true);
        Label localLabel = localCameraLabelsFragment.labelsAdapter.getSelectedLabel();
        if (localLabel != null)
        {
          CameraLabelAdapter localCameraLabelAdapter = localCameraLabelsFragment.labelsAdapter;
          Label localSelectedLabel = localCameraLabelAdapter.selectedLabel;
          if (localSelectedLabel != null) {
            // The row is taken out of the local list before the model call, so it goes away
            // without waiting for the model's update.
            localCameraLabelAdapter.labels.remove(localSelectedLabel);
          }
          localCameraLabelsFragment.userModel.removeCameraLabel(localLabel);
        }
      }
    }
  }
}
