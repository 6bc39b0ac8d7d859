/*
 * Handles the answer to a remove-email confirmation. On a positive answer with an email selected,
 * it shows a processing overlay and asks the owner's user model to remove that email. It then
 * deletes the selected row from the adapter and clears the selection.
 */
package app.camera.labels;

import app.dialog.OkDialog.ResultCallback;
import app.ids.StringResources;
import app.menu.CheckableTextAdapter;

public class NotificationEmailRemoveCallback
  implements ResultCallback
{
  public final EditNotificationEmailsFragment owner;

  public NotificationEmailRemoveCallback(EditNotificationEmailsFragment paramEditNotificationEmailsFragment)
  {
    this.owner = paramEditNotificationEmailsFragment;
  }
  
  @Override
  public void onResult(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      EditNotificationEmailsFragment localEditNotificationEmailsFragment = this.owner;
      if (localEditNotificationEmailsFragment.adapter.getSelectedItem() != null)
      {
        // Nothing happens without a selected item, so a positive answer with no selection neither
        // shows the overlay nor calls the model.
        localEditNotificationEmailsFragment.showBlockingProgress(localEditNotificationEmailsFragment.getString(StringResources.label_add_camera_processing), null, true);
        localEditNotificationEmailsFragment.userModel.removeNotificationEmail(localEditNotificationEmailsFragment.adapter.getSelectedItem());
        CheckableTextAdapter localCheckableTextAdapter = localEditNotificationEmailsFragment.adapter;
        int i = localCheckableTextAdapter.selectedIndex;
        // A negative index means no row is selected. The index is reset to -1 afterwards, so the
        // next removal needs a new selection.
        if (i >= 0) {
          localCheckableTextAdapter.remove(localCheckableTextAdapter.getItem(i));
        }
        localCheckableTextAdapter.selectedIndex = -1;
      }
    }
  }
}
