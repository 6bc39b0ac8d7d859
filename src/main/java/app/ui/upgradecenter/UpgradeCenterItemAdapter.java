/*
 * Drives a one-section RecyclerView of camera settings: a snapshot row, switch rows for flip,
 * mirror and WDR, a simple-focus button and a change-password button. buildSections picks these
 * rows from DeviceFlags. A switch toggle reaches applySetting through SwitchBindRunnable and
 * SwitchCheckedListener, which stores the new Boolean in the row's item and passes a value to
 * startOperation. startOperation keeps at most one UpgradeCenterItemSettingsTask in the task field
 * and gives it this adapter as its callback. Of the results, only set-password gets a reply: a
 * dialog, or when editing, an "edit" action that reports back through onItemLoaded or onError.
 */
package app.ui.upgradecenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.camera.add.CameraController;
import app.camera.paging.SectionList;
import app.camera.paging.SectionedAdapter;
import app.camera.session.CameraEditAction;
import app.camera.session.SessionManager;
import app.camera.snapshot.SnapshotManager.ImageSize;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.device.hanwha.upgrade.UpgradeCenterItem.UpgradeOperationTask;
import app.device.hanwha.upgrade.UpgradeCenterItemSettingsTask;
import app.device.info.DeviceFlags;
import app.dialog.OkDialog;
import app.dialog.PasswordChangeDialog;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.net.ResultCode;
import app.cells.WirelessSettingsCellType;
import app.log.AppLogger;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_UpgradeCenterItem;
import com.fenvotor.android.view.CCDialog;
import com.fenvotor.android.view.CCView;

import java.util.ArrayList;
import java.util.HashMap;

public class UpgradeCenterItemAdapter extends SectionedAdapter implements UpgradeCenterItemSettingsTask.UpgradeCenterTaskCallback, CameraController.CameraControlListener {

    /**
     * Shared by every adapter instance; ItemSection assigns one to each row, and at bind time
     * matches(holder) tells which branch to take.
     */
    public static WirelessSettingsCellType snapshotViewType = new WirelessSettingsCellType(ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot.class, LayoutIds.upgrade_center_item_cell_snapshot);
    public static WirelessSettingsCellType buttonViewType   = new WirelessSettingsCellType(ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Button.class,   LayoutIds.upgrade_center_item_cell_button);
    public static WirelessSettingsCellType switchViewType   = new WirelessSettingsCellType(ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Switch.class,   LayoutIds.upgrade_center_item_cell_switch);
    public static WirelessSettingsCellType selectorViewType = new WirelessSettingsCellType(ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Selector.class, LayoutIds.upgrade_center_item_cell_selector);

    /**
     * The camera being configured; every task, every row item and the password flow use it.
     */
    public UpgradeCenterItem cameraInfo;
    /**
     * When true, a successful password change is also sent to the sync manager as an "edit"
     * action, and the result dialog waits for that action.
     */
    public boolean editing;
    /**
     * The one settings task in flight, or null; only startOperation replaces it.
     */
    public UpgradeCenterItemSettingsTask task;

    /**
     * Static bridge so the anonymous click listener in ItemSection can open the dialog on the
     * adapter it captured.
     */
    public static void showPasswordDialogOf(final UpgradeCenterItemAdapter adapter, final BaseActivity activity) {
        adapter.showPasswordDialog(activity);
    }

    /**
     * Builds the payload for a flip or mirror write from both rows' current values, so one write
     * carries both states. Because applySetting stores the toggled value first, turning mirror on
     * while flip is off gives {FLIP_ENABLED=false, MIRROR_ENABLED=true}.
     */
    public final HashMap collectFlipMirrorSettings() {
        UpgradeItem findItem = findItem(UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Set_Flip_Settings);
        UpgradeItem findItem2 = findItem(UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Set_Mirror_Settings);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("FLIP_ENABLED", findItem.value);
        hashMap.put("MIRROR_ENABLED", findItem2.value);
        return hashMap;
    }

    /**
     * Searches only the section at position 0 and returns the first item whose operation is that
     * enum constant. It returns null when there is no section or no match. Snapshot and button
     * rows all carry Get_None, so that key finds the snapshot row first.
     */
    public final UpgradeItem findItem(UpgradeOperationTask upgradeCenterOperation_Task) {
        if (getSectionCount() > 0) {
            SectionedAdapter.Section itemSection = (SectionedAdapter.Section) getSectionForPosition(0);
            if (itemSection != null) {
                for (int i = 0; i < itemSection.getContentItemsTotal(); i++) {
                    UpgradeItem entryAt = (UpgradeItem) itemSection.get(i);
                    if (entryAt.operation == upgradeCenterOperation_Task) {
                        return entryAt;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs the simple-focus operation with no value; the simple-focus button triggers it.
     */
    public final void resetSimpleFocus() {
        startOperation(UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Set_SimpleFocus_Settings, (Object) null);
    }

    /**
     * Opens the change-password dialog with a single OK button; the callback ignores a dialog that
     * was not accepted.
     */
    public final void showPasswordDialog(final BaseActivity fineLocationActivity) {
        String cCDialog_Dialog_Change_Password_Title = fineLocationActivity.getResources().getString(StringResources.label_udp_scan_change_camera_password);
        ArrayList arrayList = new ArrayList();
        arrayList.add(new CCDialog.StringPair(fineLocationActivity.getString(StringResources.label_alert_ok), fineLocationActivity.getString(StringResources.label_alert_ok)));
        PasswordChangeDialog.showPasswordDialog(fineLocationActivity, cCDialog_Dialog_Change_Password_Title, "", (ArrayList<CCDialog.StringPair>) arrayList, new PasswordChangeDialog.PasswordCallback() {
            public void onSubmit(boolean accepted, final String text, final String password, final String confirmation) {
                if (accepted) {
                    // If the two entries differ, only the mismatch error dialog shows and no task
                    // starts.
                    if (password.equals(confirmation)) {
                        // getAlias is asked about the confirmed password. A null answer lets the
                        // change go ahead; any other answer becomes the message of an error
                        // dialog, and nothing is sent.
                        String alias = UpgradeCenterItemAdapter.this.cameraInfo.getAlias(confirmation);
                        if (alias == null) {
                            // The confirmed password becomes the operation value, and onSuccess
                            // receives it back as rawValue.
                            UpgradeCenterItemAdapter.this.startOperation(UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Set_Password_Settings, confirmation);
                            return;
                        }
                        String string = fineLocationActivity.getResources().getString(StringResources.label_error_password_message);
                        OkDialog.showOkDialog(fineLocationActivity, string, alias, null);
                        return;
                    }
                    String string2 = fineLocationActivity.getResources().getString(StringResources.label_error_password_message);
                    String string3 = fineLocationActivity.getResources().getString(StringResources.upgrade_item_password_change_error_mismatch);
                    OkDialog.showOkDialog(fineLocationActivity, string2, string3, null);
                }
            }
        });
    }

    /**
     * First cancels any running task, with interruption allowed, and clears the field, so a new
     * request replaces the previous one instead of running beside it. Passing Get_None therefore
     * only cancels and leaves task null.
     */
    public final void startOperation(UpgradeOperationTask upgradeCenterOperation_Task, Object obj) {
        UpgradeCenterItemSettingsTask upgradeCenterItemSettingsTask = this.task;
        if (upgradeCenterItemSettingsTask != null) {
            upgradeCenterItemSettingsTask.cancel(true);
            this.task = null;
        }
        if (upgradeCenterOperation_Task != UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Get_None) {
            // This adapter is the callback, so the outcome comes back through onSuccess or the
            // task-form onError.
            this.task = new UpgradeCenterItemSettingsTask(this.cameraInfo, upgradeCenterOperation_Task, obj, this);
        }
    }

    /**
     * A row with no operation and no value; buttonType alone chooses its title and its click
     * action.
     */
    public static class ButtonItem extends UpgradeItem {

        public ButtonType buttonType;

        public ButtonItem(UpgradeCenterItem cameraInfo, ButtonType buttonType) {
            super(cameraInfo, UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Get_None, (Object) null);

            this.buttonType = buttonType;
        }

        /**
         * Ordinal 0 is simple focus and 1 is change password. This follows ButtonType's
         * declaration order, so reordering those constants would swap both titles and click
         * actions.
         */
        public String getTitle() {
            int ordinal = this.buttonType.ordinal();
            if (ordinal == 0) {
                return SessionManager.instance.context.getString(StringResources.camera_info_settings_simple_focus);
            }
            if (ordinal != 1) {
                return null;
            }
            return SessionManager.instance.context.getString(StringResources.label_udp_scan_change_camera_password);
        }
    }

    /**
     * Holds the row items for the single section, and chooses and binds their views; it reaches
     * the adapter through weakReferenceAdapter.
     */
    public static class ItemSection extends SectionedAdapter.TitledSection {

        public ItemSection(UpgradeCenterItemAdapter weakReferenceAdapter) {
            super(weakReferenceAdapter, null);
        }

        /**
         * The instanceof checks come first because snapshot and button items also carry Get_None.
         * Any other item becomes a switch row when its operation ordinal is 4, 5 or 6, the
         * ordinals getTitle names mirror, flip and WDR; otherwise this returns null.
         */
        public WirelessSettingsCellType getCustomViewTypeAtPosition(int i) {
            UpgradeItem entryAt = (UpgradeItem) entries.get(i);
            if (entryAt instanceof SnapshotItem) {
                return snapshotViewType;
            }
            if (entryAt instanceof ButtonItem) {
                return buttonViewType;
            }
            int ordinal = entryAt.operation.ordinal();
            if (ordinal == 4 || ordinal == 5 || ordinal == 6) {
                return switchViewType;
            }
            return null;
        }

        /**
         * Each branch runs inside one try, so an exception in a row is logged and that row stays
         * as far as it got, while the rest of the list still binds.
         */
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int i) {
            super.onBindItemViewHolder(holder, i);
            final UpgradeItem entryAt = (UpgradeItem) entries.get(i);
            // Read once here and captured by the click listeners and the posted runnable, so they
            // act on the adapter that existed at bind time.
            final UpgradeCenterItemAdapter upgradeCenterItemAdapter = (UpgradeCenterItemAdapter) weakReferenceAdapter.get();
            try {
                if (snapshotViewType.matches(holder)) {
                    SnapshotItem snapshotItem = (SnapshotItem) entryAt;
                    ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot viewHolder_UpgradeCenterItem_Snapshot = (ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot) holder;
                    // THUMBNAIL is static, so the null reference is never dereferenced
                    ImageSize imageSize = null;
                    Bitmap loadSnapshot = snapshotItem.cameraInfo.loadSnapshot(imageSize.THUMBNAIL);
                    viewHolder_UpgradeCenterItem_Snapshot.cardOuter.setCardBackgroundColor(CCView.BorderColor());
                    viewHolder_UpgradeCenterItem_Snapshot.cardInner.setCardBackgroundColor(CCView.BGColor());
                    viewHolder_UpgradeCenterItem_Snapshot.imageView.setImageBitmap(loadSnapshot);
                } else if (buttonViewType.matches(holder)) {
                    ButtonItem buttonItem = (ButtonItem) entryAt;
                    ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Button viewHolder_UpgradeCenterItem_Button = (ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Button) holder;
                    viewHolder_UpgradeCenterItem_Button.button.setText(entryAt.getTitle());
                    CCView.skin(viewHolder_UpgradeCenterItem_Button.button, CCView.BorderColor(), 10.0f, 10, CCView.BorderColor());
                    // Same ordinal mapping as ButtonItem.getTitle: 0 resets simple focus, 1 opens
                    // the password dialog.
                    int ordinal = buttonItem.buttonType.ordinal();
                    if (ordinal != 0) {
                        if (ordinal == 1) {
                            viewHolder_UpgradeCenterItem_Button.button.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    UpgradeCenterItemAdapter.showPasswordDialogOf(upgradeCenterItemAdapter, (BaseActivity) ItemSection.this.getContext());
                                }
                            });
                        }
                    } else {
                        viewHolder_UpgradeCenterItem_Button.button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                UpgradeCenterItemAdapter.resetSimpleFocusOf(upgradeCenterItemAdapter);
                            }
                        });
                    }
                } else if (switchViewType.matches(holder)) {
                    ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Switch viewHolder_UpgradeCenterItem_Switch = (ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Switch) holder;
                    viewHolder_UpgradeCenterItem_Switch.title.setText(entryAt.getTitle());
                    // The value must be a Boolean; a null value throws here, and the catch below
                    // logs it before the listener is posted.
                    viewHolder_UpgradeCenterItem_Switch.aSwitch.setChecked(((Boolean) entryAt.value).booleanValue());
                    // The listener is attached in a later pass of the message queue, after
                    // setChecked has already run, so restoring the stored state does not start an
                    // operation.
                    viewHolder_UpgradeCenterItem_Switch.aSwitch.post(new SwitchBindRunnable(this, viewHolder_UpgradeCenterItem_Switch, upgradeCenterItemAdapter, entryAt));
                }
            } catch (Exception e) {
                AppLogger.logException(ItemSection.class.getSimpleName(), "onBindItemViewHolder", e);
            }
        }

        /**
         * Builds a new section bound to the same adapter.
         */
        public SectionedAdapter.Section makeCopy() {
            return new ItemSection((UpgradeCenterItemAdapter) this.weakReferenceAdapter.get());
        }
    }

    /**
     * The row that shows the camera snapshot; it has no operation (Get_None) and no value.
     */
    public static class SnapshotItem extends UpgradeItem {
        public SnapshotItem(UpgradeCenterItem cameraInfo) {
            super(cameraInfo, UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Get_None, (Object) null);
        }
    }

    /**
     * Model for one row: the camera, the operation a change runs, and the current value. For
     * switch rows the value is the Boolean that applySetting overwrites.
     */
    public static class UpgradeItem {

        public UpgradeCenterItem cameraInfo;
        public UpgradeOperationTask operation;
        public Object value;

        /**
         * Ordinal 4 is mirror, 5 is flip and 6 is WDR, and every other ordinal gets null. It uses
         * the context held by SessionManager, so it needs no view.
         */
        public String getTitle() {
            int ordinal = operation.ordinal();
            if (ordinal == 4) {
                return SessionManager.instance.context.getString(StringResources.Field_Option_image_appearance_MIRROR);
            }
            if (ordinal == 5) {
                return SessionManager.instance.context.getString(StringResources.Field_Option_image_appearance_FLIP);
            }
            if (ordinal != 6) {
                return null;
            }
            return SessionManager.instance.context.getString(StringResources.camera_info_settings_WDR);
        }

        public UpgradeItem(UpgradeCenterItem cameraInfo, UpgradeOperationTask operation, Object value) {
            this.cameraInfo = cameraInfo;
            this.operation = operation;
            this.value = value;
        }
    }
    public void onStartActivity(Class cls, Bundle bundle) {
    }

    /**
     * Declaration order matters: getTitle and the click binding use ordinals 0 and 1.
     */
    public enum ButtonType {
        CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Simple_Focus,
        CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Set_Password
    }
    public void didSelectItem(Object obj, CCIndexPath indexPath) {
    }

    public void onActionStarted(CameraEditAction cameraEditAction, String str) {
    }

    public void onActionsReady(CameraEditAction cameraEditAction, ArrayList<String> arrayList, HashMap<String, Object> hashMap) {
    }

    public void onBusyChanged(boolean busy, String str) {
    }

    public void onCapabilities(UpgradeCenterItemSettingsTask iQueryTask, UpgradeCenterItem cameraInfo, String str) {
    }

    public void onDataReady(CameraEditAction cameraEditAction, HashMap<String, Object> hashMap) {
    }

    public void onDimensionsChanged(int i, int i2) {
    }

    public void onErrorMessage(CameraEditAction cameraEditAction, String str) {
    }

    public void onFieldClicked(CameraEditAction cameraEditAction, String str) {
    }

    /**
     * Result of the "edit" action started in onSuccess. Removing this listener from syncManager
     * first means it reports only once, and then the success dialog shows.
     */
    public void onItemLoaded(CameraEditAction cameraEditAction) {
        SessionManager.instance.syncManager.removeCallback((CameraController.CameraControlListener) this);
        String string = getContext().getResources().getString(StringResources.sUpgradeCenter_Item_Password_Result_Success_Dialog_Title);
        String string2 = getContext().getResources().getString(StringResources.sUpgradeCenter_Item_Password_Result_Success_Dialog_Description);
        OkDialog.showOkDialog((BaseActivity) getContext(), string, string2, null);
    }

    public void onSettingsChanged(CameraEditAction cameraEditAction, HashMap<String, Object> hashMap) {
    }

    public void onTestFailed(CameraEditAction cameraEditAction, HashMap<String, Object> hashMap) {
    }

    /**
     * Failure of that "edit" action: the listener is removed the same way, and then the failure
     * dialog shows.
     */
    public void onError(CameraEditAction cameraEditAction, ResultCode resultCode, String str, HashMap<String, Object> hashMap) {
        SessionManager.instance.syncManager.removeCallback((CameraController.CameraControlListener) this);
        String string = getContext().getResources().getString(StringResources.sUpgradeCenter_Item_Password_Result_Failure_Dialog_Title);
        String string2 = getContext().getResources().getString(StringResources.sUpgradeCenter_Item_Password_Result_Failure_Dialog_Description);
        OkDialog.showOkDialog((BaseActivity) getContext(), string, string2, null);
    }

    /**
     * Only a failed set-password operation shows a dialog; failures of flip, mirror, WDR and
     * simple focus pass silently.
     */
    public void onError(UpgradeCenterItemSettingsTask iQueryTask, UpgradeCenterItem cameraInfo, UpgradeOperationTask upgradeCenterOperation_Task, ResultCode resultCode) {
        if (upgradeCenterOperation_Task == UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Set_Password_Settings) {
            String string = getContext().getResources().getString(StringResources.sUpgradeCenter_Item_Password_Result_Failure_Dialog_Title);
            String string2 = getContext().getResources().getString(StringResources.sUpgradeCenter_Item_Password_Result_Failure_Dialog_Description);
            OkDialog.showOkDialog((BaseActivity) getContext(), string, string2, null);
        }
    }

    /**
     * Only set-password gets handled here; rawValue is the password that showPasswordDialog passed
     * to startOperation.
     */
    public void onSuccess(UpgradeCenterItemSettingsTask iQueryTask, UpgradeCenterItem cameraInfo, UpgradeOperationTask upgradeCenterOperation_Task, Object rawValue, String str) {
        if (upgradeCenterOperation_Task == UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Set_Password_Settings) {
            // The camera now takes the new password: the item reaches it (and the scan list tells of it) with that one.
            this.cameraInfo.submitPassword((String) rawValue);
            // The map's keys are JSON field names read from resources: camera hash (the item's
            // id), token, username and the new password. The result dialog then comes from
            // onItemLoaded or onError.
            if (editing) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put(getContext().getResources().getString(StringResources.json_field_camera_hash), this.cameraInfo.getId());
                hashMap.put(getContext().getResources().getString(StringResources.json_field_camera_token), this.cameraInfo.getCameraToken());
                hashMap.put(getContext().getResources().getString(StringResources.json_field_camera_username), this.cameraInfo.getUserName());
                hashMap.put(getContext().getResources().getString(StringResources.json_field_camera_password), rawValue);
                SessionManager.instance.syncManager.executeActionWithListener("edit", hashMap, (CameraController.CameraControlListener) this);
                return;
            }
            String string = getContext().getResources().getString(StringResources.sUpgradeCenter_Item_Password_Result_Success_Dialog_Title);
            String string2 = getContext().getResources().getString(StringResources.sUpgradeCenter_Item_Password_Result_Success_Dialog_Description);
            OkDialog.showOkDialog((BaseActivity) getContext(), string, string2, null);
        }
    }

    /**
     * Updates only a snapshot row that is on screen: it takes the first attached child whose
     * holder is a snapshot holder. If that row is scrolled away nothing changes, and its next bind
     * loads the snapshot again.
     */
    public void showSnapshot(RecyclerView recyclerView, Bitmap bitmap) {
        ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot viewHolder_UpgradeCenterItem_Snapshot = null;
        if (getSectionCount() > 0 && getSectionForPosition(0) != null) {
            int childCount = recyclerView.getChildCount();
            int i = 0;
            while (true) {
                if (i >= childCount) {
                    break;
                }
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if (!(holder instanceof ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot)) {
                    i++;
                } else {
                    viewHolder_UpgradeCenterItem_Snapshot = (ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot) holder;
                    break;
                }
            }
        }
        if (viewHolder_UpgradeCenterItem_Snapshot != null) {
            viewHolder_UpgradeCenterItem_Snapshot.imageView.setImageBitmap(bitmap);
        }
    }
    /**
     * Rebuilds the whole list as one section, in a fixed order: snapshot, flip, mirror, WDR,
     * simple focus, password. For example, flags with only hasIr set give three rows: snapshot,
     * WDR switch and password button. hashMap is keyed by the Get operations.
     */
    public void buildSections(DeviceFlags flags, HashMap<UpgradeOperationTask, Object> hashMap) {
        SectionList sectionList = new SectionList();
        ItemSection itemSection = new ItemSection(this);
        itemSection.addEntry(new SnapshotItem(this.cameraInfo));
        if (flags.hasAudio) {
            // The flip value comes from the nested map stored under Get_Flip_Settings, at key
            // FLIP_ENABLED.
            HashMap dictionary = (HashMap) hashMap.get(UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Get_Flip_Settings);
            itemSection.addEntry(new UpgradeItem(this.cameraInfo, UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Set_Flip_Settings, (Boolean) dictionary.get("FLIP_ENABLED")));
        }
        if (flags.hasPtz) {
            // The mirror value comes from that same nested Get_Flip_Settings map, at key
            // MIRROR_ENABLED.
            HashMap dictionary2 = (HashMap) hashMap.get(UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Get_Flip_Settings);
            itemSection.addEntry(new UpgradeItem(this.cameraInfo, UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Set_Mirror_Settings, (Boolean) dictionary2.get("MIRROR_ENABLED")));
        }
        if (flags.hasIr) {
            // The WDR value is stored directly as a Boolean under Get_WDR_Settings, with no nested
            // map.
            itemSection.addEntry(new UpgradeItem(this.cameraInfo, UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Set_WDR_Settings, (Boolean) hashMap.get(UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Get_WDR_Settings)));
        }
        if (flags.hasSpeaker) {
            itemSection.addEntry(new ButtonItem(this.cameraInfo, ButtonType.CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Simple_Focus));
        }
        // The password button is added whatever the flags, so the section has at least two rows.
        itemSection.addEntry(new ButtonItem(this.cameraInfo, ButtonType.CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Set_Password));
        sectionList.add(new SectionedAdapter.SectionWrapper(itemSection));
        // Replaces whatever sections the adapter showed before with this list.
        reloadSections(sectionList);
    }

    /**
     * Registers all four cell types with the base adapter; no task runs until startOperation is
     * called.
     */
    public UpgradeCenterItemAdapter(RecyclerView recyclerView, UpgradeCenterItem cameraInfo, boolean editing) {
        super(recyclerView, snapshotViewType, buttonViewType, switchViewType, selectorViewType);
        this.task = null;
        this.cameraInfo = cameraInfo;
        this.editing = editing;
    }

    /**
     * Static bridge for the simple-focus button's click listener.
     */
    public static void resetSimpleFocusOf(UpgradeCenterItemAdapter adapter) {
        adapter.resetSimpleFocus();
    }

    /**
     * Static entry point that SwitchCheckedListener calls on each toggle.
     */
    public static void updateItemSetting(UpgradeCenterItemAdapter upgradeCenterItemAdapter, UpgradeItem upgradeItem, boolean checked) {
        upgradeCenterItemAdapter.applySetting(upgradeItem, checked);
    }

    /**
     * A null item is ignored. The value is written before dispatch so collectFlipMirrorSettings
     * sees it. Ordinal 6 sends the bare Boolean to the WDR operation; 5 and 4 send the combined
     * map as the flip and mirror operations. Any other ordinal keeps the new value but starts no
     * task.
     */
    public final void applySetting(UpgradeItem upgradeItem, boolean checked) {
        if (upgradeItem != null) {
            upgradeItem.value = Boolean.valueOf(checked);
            int ordinal = upgradeItem.operation.ordinal();
            Object obj = null;
            if (ordinal != 4) {
                if (ordinal != 5) {
                    if (ordinal == 6) {
                        obj = upgradeItem.value;
                        startOperation(UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Set_WDR_Settings, obj);
                        return;
                    }
                    return;
                }
                obj = collectFlipMirrorSettings();
                startOperation(UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Set_Flip_Settings, obj);
                return;
            }
            obj = collectFlipMirrorSettings();
            startOperation(UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Set_Mirror_Settings, obj);
        }
    }
}
