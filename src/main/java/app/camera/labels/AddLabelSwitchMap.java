/*
 * Holds two lookup tables, each filled once when the class loads, that map a camera-label update
 * type's ordinal to a small case number. Only the ADD entry is set, so ADD maps to 1 and every
 * other type reads as 0.
 */
package app.camera.labels;

import com.fenvotor.android.model.user.UserModel;

public final class AddLabelSwitchMap {
  /**
   * Sized by values().length, so every ordinal of the update type is a valid index.
   */
  public static final int[] $SwitchMap$com$fenvotor$android$model$user$UserModel$CameraLabelsUpdateListener$CameraLabelsUpdateType = new int[UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType.values().length];
  public static final int[] $SwitchMap$com$fenvotor$android$model$user$UserModel$CameraLabelsUpdateListener$CameraLabelsUpdateType$;

  static {
    $SwitchMap$com$fenvotor$android$model$user$UserModel$CameraLabelsUpdateListener$CameraLabelsUpdateType[UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType.ADD.ordinal()] = 1;
    $SwitchMap$com$fenvotor$android$model$user$UserModel$CameraLabelsUpdateListener$CameraLabelsUpdateType$ = new int[UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType.values().length];
    $SwitchMap$com$fenvotor$android$model$user$UserModel$CameraLabelsUpdateListener$CameraLabelsUpdateType$[UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType.ADD.ordinal()] = 1;
  }
}
