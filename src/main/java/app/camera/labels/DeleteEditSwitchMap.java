/*
 * Holds two lookup tables, each filled once when the class loads, that map a camera-label update
 * type's ordinal to a case number: DELETE maps to 1, EDIT to 2, and any other type reads as 0.
 */
package app.camera.labels;

import com.fenvotor.android.model.user.UserModel;

public final class DeleteEditSwitchMap {
  /**
   * Sized by values().length, so every ordinal is a valid index. Both tables carry the same
   * entries, so reading either gives the same case number.
   */
  public static final int[] $SwitchMap$com$fenvotor$android$model$user$UserModel$CameraLabelsUpdateListener$CameraLabelsUpdateType = new int[UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType.values().length];
  public static final int[] $SwitchMap$com$fenvotor$android$model$user$UserModel$CameraLabelsUpdateListener$CameraLabelsUpdateType$;

  static {
    $SwitchMap$com$fenvotor$android$model$user$UserModel$CameraLabelsUpdateListener$CameraLabelsUpdateType[UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType.DELETE.ordinal()] = 1;
    $SwitchMap$com$fenvotor$android$model$user$UserModel$CameraLabelsUpdateListener$CameraLabelsUpdateType[UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType.EDIT.ordinal()] = 2;
    $SwitchMap$com$fenvotor$android$model$user$UserModel$CameraLabelsUpdateListener$CameraLabelsUpdateType$ = new int[UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType.values().length];
    $SwitchMap$com$fenvotor$android$model$user$UserModel$CameraLabelsUpdateListener$CameraLabelsUpdateType$[UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType.DELETE.ordinal()] = 1;
    $SwitchMap$com$fenvotor$android$model$user$UserModel$CameraLabelsUpdateListener$CameraLabelsUpdateType$[UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType.EDIT.ordinal()] = 2;
  }
}
