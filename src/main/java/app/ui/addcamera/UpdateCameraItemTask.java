/*
 * Refreshes the add-camera scan screen after one item changes. It queues a max-resolution snapshot
 * when the item can be added. It then either reloads the whole list or redraws just that item's
 * row and updates the add-all button.
 */
package app.ui.addcamera;

import app.camera.addscan.AddCameraScanAdapter;
import app.camera.snapshot.SnapshotManager;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.ref.AppUtils.Callback;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.controller.activity.add_camera_scan.AddCameraScanActivity;

public class UpdateCameraItemTask
  implements Callback
{
  public final AddCameraScanActivity activity;
  public final UpgradeCenterItem item;
  public final boolean fullRefresh;
  
  public UpdateCameraItemTask(AddCameraScanActivity activity, UpgradeCenterItem item, boolean fullRefresh)
  {
    this.activity = activity;
    this.item = item;
    this.fullRefresh = fullRefresh;
  }
  
  @Override
  public void run()
  {
    // The snapshot request uses the item's own URL, user name and password.
    if (this.item.canAdd()) {
      SnapshotManager.instance.schedule(this.item.getId(), this.item.getCameraQuality(SnapshotManager.ImageSize.MAX_RESOLUTION), this.item.getSnapshotUrl(), this.item.getUserName(), this.item.getPassword());
    }
    AddCameraScanAdapter adapter = this.activity.adapter;
    UpgradeCenterItem currentItem = this.item;
    if (this.fullRefresh) {
      adapter.reloadData();
    } else {
      // An item the adapter cannot find gives a null path, and its row is left as it is.
      CCIndexPath path = adapter.positionForItem(currentItem);
      if (path != null) {
        adapter.updateItemAtIndexPath(path);
      }
    }
    // Only partial updates refresh the add-all button here; a full reload skips it.
    if (!this.fullRefresh) {
      this.activity.updateAddAllButton();
    }
  }
}
