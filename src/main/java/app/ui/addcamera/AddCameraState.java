/*
 * Lists the steps and outcomes of adding a camera; AddCameraUpgradeItem starts at NONE, sets
 * ADDING_CAMERA when the add task starts and FAILURE_UNKNOWN on errors.
 */
package app.ui.addcamera;

public enum AddCameraState
{
  UpgradeCenterItemPostUpgrade_AddCamera_State_NONE, 
  UpgradeCenterItemPostUpgrade_AddCamera_State_CONFIGURING_CAMERA, 
  UpgradeCenterItemPostUpgrade_AddCamera_State_ADDING_CAMERA, 
  UpgradeCenterItemPostUpgrade_AddCamera_State_SUCCESS, 
  UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_UNKNOWN, 
  UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_CAMERA_IN_USE, 
  UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_CAMERA_LIMIT_REACHED;
  
  private AddCameraState() {}
}
