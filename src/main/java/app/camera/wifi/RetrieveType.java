/*
 * Names what a step retrieves: a token, camera settings, or nothing.
 */
package app.camera.wifi;

public enum RetrieveType {
  TOKEN,
  CAMERA_SETTINGS,
  NONE
}
