/*
 * Handles the confirm button of an add-notification-email dialog. If the entered text is non-empty
 * and matches Android's email address pattern, it shows a processing overlay and asks the owner's
 * user model to add it; otherwise it shows a long error toast.
 */
package app.camera.labels;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import app.ids.StringResources;

public class EmailAddDialogListener implements DialogInterface.OnClickListener
{
  public final EditNotificationEmailsFragment owner;
  public final EditText emailField;

  public EmailAddDialogListener(EditNotificationEmailsFragment owner, EditText emailField)
  {
    this.owner = owner;
    this.emailField = emailField;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    String str = emailField.getText().toString();
    // Empty text fails before the pattern is tried, so a blank field only shows the toast.
    if ((!TextUtils.isEmpty(str)) && (Patterns.EMAIL_ADDRESS.matcher(str).matches()))
    {
      owner.showBlockingProgress(owner.getString(StringResources.label_add_camera_processing), null, true);
      owner.userModel.addNotificationEmail(str);
    }
    else
    {
      Toast.makeText(owner.requireActivity(), owner.getResources().getString(StringResources.error_email_not_valid), 1).show();
    }
  }
}
