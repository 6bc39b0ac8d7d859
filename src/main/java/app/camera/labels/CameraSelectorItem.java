/*
 * Wraps a camera as a selector list item: the boolean goes to the base item, and the label shown
 * is the camera's name.
 */
package app.camera.labels;

import com.fenvotor.android.controller.activity.CCSelectorActivity;

import app.camera.add.Camera2;

public final class CameraSelectorItem
    extends CCSelectorActivity.SelectorItem {
  public Camera2 camera;

  public CameraSelectorItem(boolean paramBoolean, Camera2 paramCamera2) {
    super(paramBoolean);
    this.camera = paramCamera2;
  }
  
  @Override
  public String getLabel()
  {
    String str = this.camera.getName();
    return str;
  }
}
