/*
 * Handles the result of the password-change dialog on the add-camera scan screen. It checks that
 * both entries match and validates the new password through the item's getAlias. It then starts a
 * set-password settings task for this item or for every listed item, with the activity as
 * callback. Nothing happens if the activity behind the weak reference is gone or the dialog was
 * not confirmed.
 */
package app.ui.addcamera;

import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.device.hanwha.upgrade.UpgradeCenterItemSettingsTask;
import app.dialog.PasswordChangeDialog;
import app.ids.StringResources;

import com.fenvotor.android.controller.activity.add_camera_scan.AddCameraScanActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class PasswordChangeCallback
  implements PasswordChangeDialog.PasswordCallback
{
  public final AddCameraScanActivity activity;
  public final WeakReference<AddCameraScanActivity> activityRef;
  public final UpgradeCenterItem item;
  public final List<UpgradeCenterItem> items;
  
  public PasswordChangeCallback(AddCameraScanActivity activity, WeakReference<AddCameraScanActivity> activityRef, UpgradeCenterItem item, List<UpgradeCenterItem> items)
  {
    this.activity = activity;
    this.activityRef = activityRef;
    this.item = item;
    this.items = items;
  }
  
  @Override
  public void onSubmit(boolean success, String id, String password, String verifyPassword)
  {
    // Whether the activity still exists is checked through the weak reference, and this local, not
    // the field, becomes the tasks' callback; the field is used for strings and alerts.
    AddCameraScanActivity activity = (AddCameraScanActivity)this.activityRef.get();
    if (activity != null) {
      if (success)
      {
        if (!password.equals(verifyPassword))
        {
          String title = this.activity.getResources().getString(StringResources.label_error_password_message);
          String message = this.activity.getResources().getString(StringResources.upgrade_item_password_change_error_mismatch);
          
          this.activity.showAlertMessage(title, message);
        }
        else
        {
          // getAlias returns null when the password is accepted; otherwise it returns a message
          // that is shown as the alert body.
          String error = this.item.getAlias(verifyPassword);
          if (error == null)
          {
            // "OK" changes only this item and "ALL" every item in the list; any other id does
            // nothing.
            if (id.equals("OK"))
            {
              new UpgradeCenterItemSettingsTask(this.item, UpgradeCenterItem.UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Set_Password_Settings, verifyPassword, activity);
            }
            else if (id.equals("ALL"))
            {
              for (UpgradeCenterItem currentItem : this.items)
              {
                new UpgradeCenterItemSettingsTask(currentItem, UpgradeCenterItem.UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Set_Password_Settings, verifyPassword, activity);
              }
            }
          }
          else
          {
            String title = this.activity.getResources().getString(StringResources.label_error_password_message);
            this.activity.showAlertMessage(title, error);
          }
        }
      }
    }
  }
}
