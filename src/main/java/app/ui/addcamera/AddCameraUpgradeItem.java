package app.ui.addcamera;

import app.camera.session.SessionManager;
import app.camera.task.CameraAsyncTask;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.device.hanwha.upgrade.UpgradeCenterItemSettingsTask;
import app.device.hanwha.upgrade.UpgradeCenterOperation;
import app.device.info.DeviceFlags;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.ref.AppUtils;
import app.upgrade.center.UpgradeCenterManager;

import com.fenvotor.android.model.user.UserModel;

import app.log.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * Post-upgrade setup chain for one item: capabilities, timezone get and set, motion settings, then
 * adding the camera. Any error marks failure and stops the chain.
 */
public class AddCameraUpgradeItem
  extends UpgradeCenterOperation
  implements UpgradeCenterItemSettingsTask.UpgradeCenterTaskCallback, CameraAsyncTask.TaskCallback
{
  public AddCameraState state = AddCameraState.UpgradeCenterItemPostUpgrade_AddCamera_State_NONE;
  public NetworkTask currentTask = null;
  public DeviceFlags motionSettings = null;
  
  public AddCameraUpgradeItem(UpgradeCenterItem item)
  {
    super(item);
  }
  
  public final void startAddingCamera()
  {
    this.state = AddCameraState.UpgradeCenterItemPostUpgrade_AddCamera_State_ADDING_CAMERA;
    // Only one network task runs at a time; a newer step cancels the one still in flight.
    if (this.currentTask != null)
    {
      this.currentTask.cancel(true);
      this.currentTask = null;
    }
    CameraAsyncTask addTask = new CameraAsyncTask((UpgradeCenterItem)this.itemRef.get(), this);
    this.currentTask = addTask;
    
    ((UpgradeCenterManager)this.authHandler).notifyItemChanged(this, (UpgradeCenterItem)this.itemRef.get());
  }
  
  public final void startOperation(UpgradeCenterItem.UpgradeOperationTask task, Object info)
  {
    if (this.currentTask != null)
    {
      this.currentTask.cancel(true);
      this.currentTask = null;
    }
    // The None task only cancels and notifies, ending the chain.
    if (task != UpgradeCenterItem.UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Get_None)
    {
      UpgradeCenterItemSettingsTask settingsTask = new UpgradeCenterItemSettingsTask((UpgradeCenterItem)this.itemRef.get(), task, info, this);
      this.currentTask = settingsTask;
    }
    ((UpgradeCenterManager)this.authHandler).notifyItemChanged(this, (UpgradeCenterItem)this.itemRef.get());
  }
  
  @Override
  public void onSuccess(UpgradeCenterItemSettingsTask task, UpgradeCenterItem targetItem, UpgradeCenterItem.UpgradeOperationTask operation, Object details, String response)
  {
    // Dispatch on the ordinal of the finished operation
    switch (operation.ordinal())
    {
    case 9: 
      UserModel user = SessionManager.instance.user;
      String timezoneValue = user.getTimezoneForValue(user.getUser().getTimezone()).getValueForManufacturer("HANWHATECHWIN");
      
      UpgradeCenterItem.PasswordAttempt attemptInfo = null;
      if (timezoneValue != null)
      {
        BufferedReader bufReader = null;
        try
        {
          bufReader = new BufferedReader(new StringReader(response));
          for (String currentLine = bufReader.readLine(); currentLine != null; currentLine = bufReader.readLine())
          {
            // Response lines look like "name: value"; the value is everything after the first
            // colon, so colons inside it survive. For "A: x:y" the value is "x:y".
            String[] elements = currentLine.split(":");
            if (elements.length >= 2)
            {
              String fieldName = elements[0].trim();
              String fieldValue = currentLine.substring(fieldName.length() + 1).trim();
              // The first line whose value equals the user's timezone value is chosen; its name
              // becomes the attempt's password field.
              if (fieldValue.equals(timezoneValue))
              {
                boolean digistVersion = AppUtils.INSTANCE.findRegexMatch(fieldValue, "\\[*.*\\]") != null;
                UpgradeCenterItem.PasswordAttempt info = new UpgradeCenterItem.PasswordAttempt();
                info.password = fieldName;
                info.tried = digistVersion;
                attemptInfo = info;
                break;
              }
            }
          }
        }
        catch (IOException e)
        {
          AppLogger.log("DEBUG_LOG", e.getMessage());
        }
        finally
        {
          if (bufReader != null) {
            try
            {
              bufReader.close();
            }
            catch (IOException e)
            {
              AppLogger.log("DEBUG_LOG", e.getMessage());
            }
          }
        }
      }
      // No matching line, or no timezone value, counts as a failure.
      if (attemptInfo != null) {
        startOperation(UpgradeCenterItem.UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Set_Timezone_Settings, attemptInfo);
      } else {
        onError(task, targetItem, operation, ResultCode.FAILURE);
      }
      break;
    case 10: 
      // A missing property counts as no motion-detection support.
      Boolean isMotionSupported = (Boolean)((UpgradeCenterItem)this.itemRef.get()).properties.get("SUPPORTS_MD", false);
      if ((isMotionSupported != null) && (isMotionSupported.booleanValue()))
      {
        UpgradeCenterItem.TimingStats regionSettings = new UpgradeCenterItem.TimingStats();
        // Region corners are the maximum width and height minus one, so 640x480 gives 639 and 479.
        // motionSettings comes from onCapabilities.
        regionSettings.startTime = (this.motionSettings.width.intValue() - 1);
        regionSettings.endTime = (this.motionSettings.width.intValue() - 1);
        regionSettings.lastTime = (this.motionSettings.height.intValue() - 1);
        regionSettings.totalTime = (this.motionSettings.height.intValue() - 1);
        startOperation(UpgradeCenterItem.UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Set_MD_Settings, regionSettings);
      }
      else
      {
        startAddingCamera();
      }
      break;
    case 11: 
      startAddingCamera();
      break;
    }
  }
  
  @Override
  public void onCapabilities(UpgradeCenterItemSettingsTask task, UpgradeCenterItem targetItem, String response)
  {
    this.motionSettings = targetItem.getCameraInfo(response);
    UserModel user = SessionManager.instance.user;
    // Without a timezone for the user the get and set steps are skipped by calling onSuccess
    // directly with the set-timezone operation.
    if (user.getTimezoneForValue(user.getUser().getTimezone()) != null) {
      startOperation(UpgradeCenterItem.UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Get_Timezone_Settings, null);
    } else {
      onSuccess(task, targetItem, UpgradeCenterItem.UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Set_Timezone_Settings, null, null);
    }
  }
  
  @Override
  public void onError(UpgradeCenterItemSettingsTask task, UpgradeCenterItem item, UpgradeCenterItem.UpgradeOperationTask operationTask, ResultCode errorCode)
  {
    // The state changes only for this operation's own item, but the running task is stopped in
    // every case.
    if (item == this.itemRef.get()) {
      this.state = AddCameraState.UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_UNKNOWN;
    }
    startOperation(UpgradeCenterItem.UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Get_None, null);
  }
}
