/*
 * Defines one shared cell type that pairs the camera group list item cell class with its layout.
 * The instance is created once when the class loads and is exposed through a constant and a
 * getter.
 */
package com.fenvotor.android.obfuscation.viewholders;

import app.ids.LayoutIds;
import app.cells.WirelessSettingsCellType;

public final class ViewHolder_CameraGroupKt {
   public static final WirelessSettingsCellType CVTCameraGroupListItemCell;

   public static final WirelessSettingsCellType getCVTCameraGroupListItemCell() {
      return CVTCameraGroupListItemCell;
   }

   static {
      // The static initializer runs once at class load, so every caller gets the same instance.
      Class cellClass = CameraGroupListItemCell.class;
      CVTCameraGroupListItemCell = new WirelessSettingsCellType(cellClass, LayoutIds.camera_group_list_item_cell);
   }
}
