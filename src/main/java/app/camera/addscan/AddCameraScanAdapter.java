/*
 * Shows one device's upgrade-center items in a single RecyclerView section and turns taps into
 * password prompts or upgrade-center requests. loadItems asks UpgradeCenterManager for the
 * device's items with the USER_DOES_NOT_HAVE_CAMERA filter, drops nulls and reloads the adapter
 * with one CameraItemSection. Binding a cell refreshes its view and, for items that can be added,
 * schedules a full-resolution snapshot. updateThumbnail later stores a bitmap under the item's
 * thumbnail URL and refreshes that row. filterItems and updateThumbnail read only section 0, so
 * they rely on loadItems having built that single section.
 */
package app.camera.addscan;

import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.paging.SectionList;
import app.camera.paging.SectionedAdapter;
import app.camera.snapshot.SnapshotManager.ImageSize;
import app.camera.snapshot.SnapshotManager;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.image.ImageCache;
import app.ids.LayoutIds;
import app.upgrade.center.UpgradeCenterManager;
import app.ui.addcamera.AddCameraState;
import app.ui.addcamera.AddCameraUpgradeItem;
import app.cells.WirelessSettingsCellType;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.controller.activity.add_camera_scan.AddCameraScanActivity;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_AddCameraScan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddCameraScanAdapter extends SectionedAdapter
{
    /**
     * Held weakly so the adapter does not keep the activity alive. didSelectItem dereferences it
     * when it prompts for a password.
     */
    public WeakReference<AddCameraScanActivity> activityRef;
    /**
     * Set once in the constructor and passed to the manager on every loadItems call.
     */
    public String deviceId;
    public static WirelessSettingsCellType itemCellType = new WirelessSettingsCellType(ViewHolder_AddCameraScan.Cell.class, LayoutIds.upgrade_center_item_cell);

    @Override
    public void didSelectItem(Object obj, CCIndexPath indexPath) {
        UpgradeCenterItem upgradeCenterItem = (UpgradeCenterItem) obj;
        if (upgradeCenterItem != null) {
            // Sub-state ordinals choose the action. 1 prompts with the default-password items, 2
            // and 3 prompt with the items whose upgrade password was rejected, and 4 to 6 toggle
            // the enabled flag. 8 retries a failed post-upgrade add, and 9 sends the item to the
            // state store. Ordinals 0, 7 and any above 9 do nothing, and a null item is ignored.
            int ordinal = upgradeCenterItem.getAddSubState().ordinal();
            if (ordinal == 1) {
                this.activityRef.get().promptPassword(upgradeCenterItem, filterItems(true), true);
            } else if (ordinal == 2 || ordinal == 3) {
                this.activityRef.get().promptPassword(upgradeCenterItem, filterItems(false), false);
            } else if (ordinal == 4 || ordinal == 5 || ordinal == 6) {
                // Passes the inverse of the current enabled value, so a second tap asks for the
                // original value again.
                UpgradeCenterManager.getInstance().setItemFlag(upgradeCenterItem, !upgradeCenterItem.enabled);
            } else if (ordinal != 8) {
                if (ordinal == 9) {
                    UpgradeCenterManager.getInstance().stateStore.handleRequest(upgradeCenterItem);
                }
            } else {
                // Ordinal 8 requires postUpgradeHandler to be an AddCameraUpgradeItem. Only its
                // unknown-failure state sends a request, and that request is for the item in its
                // itemRef rather than the tapped item.
                AddCameraUpgradeItem addCameraUpgradeItem = (AddCameraUpgradeItem) upgradeCenterItem.postUpgradeHandler;
                if (addCameraUpgradeItem.state == AddCameraState.UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_UNKNOWN) {
                    UpgradeCenterManager instance = UpgradeCenterManager.getInstance();
                    UpgradeCenterItem failedItem = addCameraUpgradeItem.itemRef.get();
                    instance.stateStore.handleRequest(failedItem);
                }
            }
        }
    }

    // Collects either the items still on a default password or those whose firmware upgrade password was rejected.
    public final List<UpgradeCenterItem> filterItems(boolean defaultPassword) {
        ArrayList arrayList = new ArrayList();
        if (defaultPassword) {
            // A new list is built on every call from the entries of section 0. An empty section
            // gives an empty list.
            for (UpgradeCenterItem upgradeCenterItem : (List<UpgradeCenterItem>) (List) entriesForSection(0)) {
                if (upgradeCenterItem.isDefaultPassword()) {
                    arrayList.add(upgradeCenterItem);
                }
            }
        } else {
            for (UpgradeCenterItem upgradeCenterItem : (List<UpgradeCenterItem>) (List) entriesForSection(0)) {
                // Only this exact incorrect-password state matches; other upgrade failures are
                // left out.
                if (upgradeCenterItem.properties.state == UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_PASSWORD_INCORRECT) {
                    arrayList.add(upgradeCenterItem);
                }
            }
        }
        return arrayList;
    }

    public void loadItems() {
        // The page type is NONE and the second argument is null, so only the device id and the
        // camera filter narrow the result.
        ArrayList<UpgradeCenterItem> items = UpgradeCenterManager.getInstance().filterItems(UpgradeCenterItem.UpgradePageType.UpgradeCenterPageType_NONE, null, this.deviceId, UpgradeCenterManager.CameraFilter.USER_DOES_NOT_HAVE_CAMERA);
        SectionList sectionList = new SectionList();
        CameraItemSection cameraItemSection = new CameraItemSection(this, null);
        ArrayList arrayList = new ArrayList();
        // A null result still leads to an empty section rather than none, so section 0 exists
        // after every load.
        if (items != null) {
            Iterator<UpgradeCenterItem> it = items.iterator();
            while (it.hasNext()) {
                UpgradeCenterItem next = it.next();
                if (next != null) {
                    arrayList.add(next);
                }
            }
        }
        cameraItemSection.addEntries(arrayList);
        sectionList.add(new SectionedAdapter.SectionWrapper(cameraItemSection));
        reloadSections(sectionList);
    }

    public AddCameraScanAdapter(RecyclerView recyclerView, AddCameraScanActivity addCameraScanActivity, String deviceId) {
        // One cell type serves every row of the single section.
        super(recyclerView, itemCellType);
        this.deviceId = deviceId;
        this.activityRef = new WeakReference<>(addCameraScanActivity);
    }

    public static class CameraItemSection extends SectionedAdapter.TitledSection
    {
        public CameraItemSection(SectionedAdapter sectionedAdapter, String title) {
            super(sectionedAdapter, title);
        }

        @Override
        public Section makeCopy() {
            // The copy keeps the adapter and title but none of the entries.
            return new CameraItemSection(this.weakReferenceAdapter.get(), this.title);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int i) {
            super.onBindItemViewHolder(holder, i);
            UpgradeCenterItem upgradeCenterItem = (UpgradeCenterItem) this.entries.get(i);
            ((ViewHolder_AddCameraScan.Cell) holder).refreshWithItem(upgradeCenterItem, false);
            // Scheduling happens on every bind of an addable item, so a row that scrolls back into
            // view schedules again. The item's user name and password go with the request.
            if (upgradeCenterItem.canAdd()) {
                SnapshotManager.instance.schedule(upgradeCenterItem.getId(), upgradeCenterItem.getCameraQuality(ImageSize.MAX_RESOLUTION), upgradeCenterItem.getSnapshotUrl(), upgradeCenterItem.getUserName(), upgradeCenterItem.getPassword());
            }
        }

        @Override
        public WirelessSettingsCellType getCustomViewTypeAtPosition(int i) {
            return AddCameraScanAdapter.itemCellType;
        }
    }

    // When requireBitmap is set, a missing bitmap leaves the cached thumbnail untouched.
    public void updateThumbnail(String id, Bitmap bitmap, boolean requireBitmap) {
        // Finds the first item in section 0 whose id equals the given id, using a linear scan.
        UpgradeCenterItem upgradeCenterItem = null;
        Iterator<Object> it = entriesForSection(0).iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            UpgradeCenterItem candidate = (UpgradeCenterItem) it.next();
            if (candidate.getId().equals(id)) {
                upgradeCenterItem = candidate;
                break;
            }
        }
        // Without requireBitmap, a null bitmap is also stored. For example, requireBitmap false
        // with a null bitmap still calls putBitmap and refreshes the row.
        if (upgradeCenterItem != null && (!requireBitmap || bitmap != null)) {
            ImageCache.instance.putBitmap(bitmap, upgradeCenterItem.buildSnapshotUrl(ImageSize.THUMBNAIL));
            // The position is looked up after caching, so a row no longer in the adapter skips the
            // refresh while the cache is still updated.
            CCIndexPath positionForItem = positionForItem(upgradeCenterItem);
            if (positionForItem != null) {
                updateItemAtIndexPath(positionForItem);
            }
        }
    }
}
