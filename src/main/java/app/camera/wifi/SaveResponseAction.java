/*
 * Names the add, edit or no-op outcome applied after a save.
 */
package app.camera.wifi;

public enum SaveResponseAction {
  ADD, EDIT, NONE;
}
