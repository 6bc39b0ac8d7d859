/*
 * Names which button performs the save, stored as executeSaveType.
 */
package app.camera.wifi;

public enum SaveButtonType {
  NAV_SAVE_BUTTON,
  NEXT_BUTTON,
  SAVE_BUTTON
  
}
