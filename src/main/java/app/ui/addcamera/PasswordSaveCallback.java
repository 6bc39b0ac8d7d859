/*
 * Takes a password typed into a text-field dialog and validates it through getAlias. If it passes,
 * the password is submitted to one item or to every listed item, and each is then passed to the
 * manager's stateStore.handleRequest.
 */
package app.ui.addcamera;

import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.dialog.TextFieldDialog;
import app.ids.StringResources;
import app.upgrade.center.UpgradeCenterManager;

import com.fenvotor.android.controller.activity.add_camera_scan.AddCameraScanActivity;

import java.util.List;

public class PasswordSaveCallback
  implements TextFieldDialog.TextFieldCallback
{
  public final AddCameraScanActivity activity;
  public final UpgradeCenterItem item;
  public final List<UpgradeCenterItem> items;
  
  public PasswordSaveCallback(AddCameraScanActivity activity, UpgradeCenterItem item, List<UpgradeCenterItem> items)
  {
    this.activity = activity;
    this.item = item;
    this.items = items;
  }
  
  @Override
  public void onSubmit(boolean success, String id, String result)
  {
    if (success)
    {
      // A non-null result is an error message shown in an alert, and nothing is submitted in that
      // case.
      String error = this.item.getAlias(result);
      if (error == null)
      {
        // "OK" applies to this item only and "ALL" to every item in the list; each item gets
        // submitPassword before its handleRequest call, and other ids do nothing.
        if (id.equals("OK"))
        {
          this.item.submitPassword(result);
          UpgradeCenterManager.getInstance().stateStore.handleRequest(this.item);
        }
        else if (id.equals("ALL"))
        {
          for (UpgradeCenterItem currentItem : this.items)
          {
            currentItem.submitPassword(result);
            UpgradeCenterManager.getInstance().stateStore.handleRequest(currentItem);
          }
        }
      }
      else
      {
        this.activity.showAlertMessage(this.activity.getString(StringResources.label_error_password_message), error);
      }
    }
  }
}
