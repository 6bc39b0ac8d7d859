/*
 * Lists the cameras a scan finds through the UpgradeCenterManager singleton and lets the user
 * select some and add them. handleIntentExtras stores the camera type, updateLogoVisibility binds
 * the views, and onSetupViews creates the adapter once and starts the scan. Scan results come back
 * through the manager's listener callbacks, which schedule thumbnails on SnapshotManager and
 * reload the list; snapshot callbacks then push bitmaps into the adapter. Selection lives as
 * per-item flags in the manager, and confirmAddAll hands each selected item to prepareItem. Both
 * singletons' listener lists are joined in onResume and left in onPause.
 */
package com.fenvotor.android.controller.activity.add_camera_scan;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.paging.SectionedAdapter;
import app.camera.addscan.AddCameraScanAdapter;
import app.base.BaseConnectivityActivity;
import app.ui.addcamera.PasswordChangeCallback;
import app.ui.addcamera.PasswordSaveCallback;
import app.ui.addcamera.UpdateCameraItemTask;
import app.camera.snapshot.SnapshotManager;
import app.camera.session.SessionManager;
import app.upgrade.center.UpgradeCenterManager;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.device.hanwha.upgrade.UpgradeCenterItemSettingsTask;
import app.dialog.OkDialog;
import app.dialog.PasswordChangeDialog;
import app.dialog.TextFieldDialog;
import app.net.ResultCode;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.ref.AppUtils;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCDialog;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AddCameraScanActivity extends BaseConnectivityActivity implements UpgradeCenterManager.Listener, SnapshotManager.SnapshotListener, UpgradeCenterItemSettingsTask.UpgradeCenterTaskCallback {
    /**
     * Starts true, so the first setup selects every selectable item; the select button flips it.
     */
    public boolean selectAll = true;
    public RecyclerView recyclerView = null;
    public ConstraintLayout noCamerasLayout = null;
    public ConstraintLayout buttonContainer = null;
    public CCButton addAllButton = null;
    public CCButton closeCameraButton = null;
    public IconTextView selectButton = null;
    public ConstraintLayout dividerLayout = null;
    /**
     * Stays null until onSetupViews; getSelectableItems checks for null, but refreshList and
     * updateViewVisibility do not, so they rely on onSetupViews having run first.
     */
    public AddCameraScanAdapter adapter = null;
    /**
     * Null when the launching intent carried no extras; it is only read when the adapter is first
     * built.
     */
    public String cameraType;

    @Override
    public void onCleared() {
        // Shows the spinning glyph while the item list is cleared ahead of a new scan.
        showRefreshSpinner();
    }

    @Override
    public void onRefresh2() {
        // Puts back the static refresh glyph.
        showRefreshIcon();
    }

    @Override
    public void updateLogoVisibility() {
        super.updateLogoVisibility();

        // The view fields bound here are read by onSetupViews, setSelectAll and
        // updateViewVisibility, so this binding must run before them.
        recyclerView = findViewById(ViewIds.recyclerView);
        dividerLayout = findViewById(ViewIds.line);
        noCamerasLayout = findViewById(ViewIds.noCamerasView);
        buttonContainer = findViewById(ViewIds.buttonContainer);

        addAllButton = findViewById(ViewIds.addAllButton);
        // The button does not add anything directly; confirmAddAll asks first.
        addAllButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                AddCameraScanActivity.this.confirmAddAll();
            }
        });

        closeCameraButton = findViewById(ViewIds.closeCameraButton);
        closeCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                AddCameraScanActivity.this.openCamerasActivity();
            }
        });

        selectButton = findViewById(ViewIds.selectButton);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // For example, with selectAll true a tap calls setSelectAll(false), which clears
                // every item's flag, so getSelectableItems(false) is empty and the add button is
                // disabled.
                setSelectAll(!selectAll);
            }
        });

        addAllButton.setText(StringResources.BulkOperation_Add_Button_Title);
        closeCameraButton.setText(StringResources.label_action_close);

        dividerLayout.setBackgroundColor(CCView.BorderColor());

        // All three buttons get the same border color, which also fills the divider line.
        CCView.skin(addAllButton, CCView.BorderColor(), 10, 10, CCView.BorderColor());
        CCView.skin(closeCameraButton, CCView.BorderColor(), 10, 10, CCView.BorderColor());
        CCView.skin(selectButton, CCView.BorderColor(), 10, 10, CCView.BorderColor());

    }

    @Override
    public void onSetupViews() {
        super.onSetupViews();

        // The adapter is created and loaded only once. When views are set up again, the existing
        // adapter is attached to the new RecyclerView, so loaded items and their flags are kept.
        // Opening the screen runs the scan: the one the camera list's load runs at sign-in looks before the camera types have loaded, and finds nothing.
        if (adapter == null) {
            adapter = new AddCameraScanAdapter(recyclerView, this, cameraType);
            adapter.loadItems();
            startScan();
        } else {
            adapter.onCreateView(recyclerView);
        }

        // Alpha is set directly here so the views open in their final state; updateViewVisibility
        // below then animates toward the same targets, which shows no visible fade.
        boolean hasContent = adapter.getRowCountForSection(0) > 0;
        noCamerasLayout.setAlpha(hasContent ? 0.0f : 1.0f);
        buttonContainer.setAlpha(hasContent ? 1.0f : 0.0f);
        recyclerView.setAlpha(hasContent ? 1.0f : 0.0f);
        dividerLayout.setAlpha(hasContent ? 1.0f : 0.0f);

        // Applies the current selection state to the items just loaded, and also sets the button
        // label and the add button's enabled state.
        setSelectAll(selectAll);

        updateViewVisibility();
    }

    /**
     * Uses getSelectableItems(true) so the flag is also written to items whose flag is currently
     * off. Without that, select-all could never turn them back on.
     */
    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
        UpgradeCenterManager.ItemList itemList = getSelectableItems(true);
        for (UpgradeCenterItem item : itemList) {
            UpgradeCenterManager.getInstance().setItemFlag(item, this.selectAll);
        }
        selectButton.setText(selectAll ? getResources().getString(StringResources.APP_UPGRADE_CENTER_ACTION_IMAGE_UPGRADABLE_SELECTED) : getResources().getString(StringResources.APP_UPGRADE_CENTER_ACTION_IMAGE_UPGRADABLE_UNSELECTED), TextView.BufferType.NORMAL);
        updateAddAllButton();
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_add_camera_scan;
    }

    //  ------------------------------------------------------------------------
    //
    //  Refresh handling
    //
    //  ------------------------------------------------------------------------

    public static void restartScan(AddCameraScanActivity host) {
        // Called from the toolbar refresh button's listener.
        host.startScan();
    }

    public void updateRefreshButton() {
        // Reads the manager's running flag, so the toolbar shows whether a scan is already in
        // progress, for example when returning to the screen.
        if (UpgradeCenterManager.getInstance().stateStore.running)
            showRefreshSpinner();
        else
            showRefreshIcon();
    }

    public final void startScan() {
        // Results do not come back from this call; they arrive later through onItemsAdded,
        // onItemUpdated, onItemsRemoved and the other listener methods.
        UpgradeCenterManager.getInstance().refreshItems();
    }

    //  ------------------------------------------------------------------------
    //
    //  Menu and Button controls
    //
    //  ------------------------------------------------------------------------

    public void openCamerasActivity() {
        Intent intent = new Intent(this, CamerasActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing CamerasActivity in the task is brought
        // forward and the activities above it, this one included, are finished instead of a new
        // copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public final void updateAddAllButton() {
        // The button is enabled only while at least one selectable item has its flag on.
        boolean state = hasAddableCameras();
        addAllButton.setEnabled(state);
    }

    public boolean hasAddableCameras() {
        // Passes false, so only flagged items count, unlike the select-all path.
        return getSelectableItems(false).size() > 0;
    }

    public final void showRefreshSpinner() {
        ActionBar ab = this.getActionBar();
        // Does nothing when there is no action bar or the custom view has no refresh button.
        if (ab == null) { return; }
        IconTextView refreshButton = ab.getCustomView().findViewById(ViewIds.right_button_2);
        if (refreshButton != null) {
            refreshButton.setText(this.getString(StringResources.fa_refresh_spin), TextView.BufferType.NORMAL);
        }
    }

    /**
     * Same lookup as showRefreshSpinner, with the static glyph.
     */
    public final void showRefreshIcon() {
        ActionBar ab = this.getActionBar();
        if (ab == null) { return; }
        IconTextView iconRefresh = ab.getCustomView().findViewById(ViewIds.right_button_2);
        if (iconRefresh != null) {
            iconRefresh.setText(this.getString(StringResources.fa_refresh), TextView.BufferType.NORMAL);
        }
    }

    //  ------------------------------------------------------------------------
    //
    //  View updates
    //
    //  ------------------------------------------------------------------------

    public void confirmAddAll() {
        // Only flagged items are offered; with none, no dialog is shown. One item picks the single
        // message, and three items format the multi message with 3.
        UpgradeCenterManager.ItemList items = getSelectableItems(false);
        if (items.size() > 0) {
            String message = (items.size() == 1) ? getString(StringResources.add_camera_Add_Confirm_Message_Single) : String.format(getString(StringResources.add_camera_Add_Confirm_Message_Multi), items.size());
            showTitledConfirmAlert(getString(StringResources.add_camera_Add_Confirm_Title), message, getString(StringResources.add_camera_Add_Confirm_Hint), new OkDialog.ResultCallback() {
                @Override
                public void onResult(boolean okay) {
                    // The items are prepared only after OK; cancelling leaves them and their flags
                    // unchanged.
                    if (okay) {
                        for (UpgradeCenterItem item : items) {
                            // Each item goes to the manager separately, in list order.
                            UpgradeCenterManager.getInstance().prepareItem(item);
                        }
                    }
                }
            });
        }
    }

    public final void updateViewVisibility() {
        // Every view fades over 333 ms. The empty-state view does the opposite of the list,
        // buttons and divider, so exactly one of the two groups ends up visible.
        boolean hasContent = adapter.getRowCountForSection(0) > 0;
        AppUtils.INSTANCE.animateAlpha(noCamerasLayout, 333, hasContent ? 0.0f : 1.0f, null);
        AppUtils.INSTANCE.animateAlpha(recyclerView, 333, hasContent ? 1.0f : 0.0f, null);
        AppUtils.INSTANCE.animateAlpha(buttonContainer, 333, hasContent ? 1.0f : 0.0f, null);
        AppUtils.INSTANCE.animateAlpha(dividerLayout, 333, hasContent ? 1.0f : 0.0f, null);
    }

    public final void refreshList() {
        // The adapter is reloaded first because the button state and the visibility below both
        // read its section 0.
        adapter.loadItems();
        updateAddAllButton();
        updateViewVisibility();
    }

    //  ------------------------------------------------------------------------
    //
    //  ActionBar
    //
    //  ------------------------------------------------------------------------

    @Override
    public void setupActionBar(ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // The toolbar is a custom layout, and its buttons are wired by id below. The badge and
            // the group selector icon it contains are hidden on this screen.
            actionBar.setCustomView(LayoutIds.upgrade_center_toolbar);

            IconTextView backButton = actionBar.getCustomView().findViewById(ViewIds.back_button);
            backButton.setText(this.getString(StringResources.fa_chevron_left), TextView.BufferType.NORMAL);
            TextView alertsBadgeText = (TextView) actionBar.getCustomView().findViewById(ViewIds.badgeIcon);
            alertsBadgeText.setVisibility(View.GONE);

            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Back uses the normal back handling, while the close button jumps straight to
                    // the cameras list.
                    onBackPressed();
                }
            });

            IconTextView closeButton = actionBar.getCustomView().findViewById(ViewIds.right_button);
            if (closeButton != null) {
                closeButton.setText(this.getString(StringResources.fa_close), TextView.BufferType.NORMAL);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AddCameraScanActivity.this.openCamerasActivity();
                    }
                });
            }

            IconTextView refreshButton = actionBar.getCustomView().findViewById(ViewIds.right_button_2);
            if (refreshButton != null) {
                refreshButton.setText(this.getString(StringResources.fa_refresh), TextView.BufferType.NORMAL);
                refreshButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Goes through the static restartScan, which only calls startScan.
                        AddCameraScanActivity.restartScan(AddCameraScanActivity.this);
                    }
                });
            }

            TextView title = actionBar.getCustomView().findViewById(ViewIds.title);
            if (title != null) {
                title.setText(getString(StringResources.BulkOperation_Add_Title));
            }

            IconTextView groupSelectorIcon = actionBar.getCustomView().findViewById(ViewIds.groupSelectorIcon);
            groupSelectorIcon.setVisibility(View.GONE);

            setTitle("");
        }
    }

    //  ------------------------------------------------------------------------
    //
    //  Activity Lifecycle
    //
    //  ------------------------------------------------------------------------

    @Override
    public void handleIntentExtras(Bundle extras) {
        if (extras != null) {
            // The extra's key is itself a string resource. A bundle without that key leaves
            // cameraType null.
            cameraType = extras.getString(getString(StringResources.add_camera_for_scan_camera_type));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // While paused, the screen gets no manager or snapshot callbacks; onResume registers it
        // again and reloads the list to catch up.
        UpgradeCenterManager.getInstance().listeners.remove(this);

        SnapshotManager.instance.listeners.remove(this);
        // Pause clears the snapshot manager with false, and destroy below clears it with true.
        SnapshotManager.instance.removeAll(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SnapshotManager.instance.listeners.remove(this);
        SnapshotManager.instance.removeAll(true);
        // Once the screen is left, the account's camera list is loaded again with the cameras added here. Loaded after each
        // add, the refresh of the found cameras that its load starts dropped the rows telling each add's result (the page went blank).
        if (!isChangingConfigurations()) SessionManager.instance.markConfigLoaded();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The snapshot listener is added only if it is not already present, so repeated resumes do
        // not register it twice.
        UpgradeCenterManager.getInstance().addListener(this);
        SnapshotManager snapshotManager = SnapshotManager.instance;
        if (!snapshotManager.listeners.contains(this)) {
            snapshotManager.listeners.add(this);
        }
        updateRefreshButton();

        // Reloads the list, because changes made while paused were not delivered here.
        refreshList();
    }

    //  ------------------------------------------------------------------------
    //
    //  UpgradeCenterManager.Listener Protocol
    //
    //  ------------------------------------------------------------------------

    @Override
    public void onItemsAdded(UpgradeCenterManager.ItemList itemList) {
        for (UpgradeCenterItem item : itemList) {
            // Only addable items get a thumbnail request, keyed by item id; that id comes back as
            // entry.key in onEntryUpdated and onBitmapLoaded.
            if (item.canAdd()) {
                SnapshotManager.instance.schedule(item.getId(), item.getCameraQuality(SnapshotManager.ImageSize.THUMBNAIL), item.getSnapshotUrl(), item.getUserName(), item.getPassword());
            }
        }
        refreshList();
    }

    @Override
    public void onItemUpdated(UpgradeCenterItem upgradeCenterItem) {
        refreshList();
    }

    @Override
    public void onItemRefreshed(UpgradeCenterItem upgradeCenterItem, boolean tabletUI) {
        // The refresh is wrapped in a task and run on the main thread, so this callback may arrive
        // on another thread.
        AppUtils.INSTANCE.runOnMainThread(new UpdateCameraItemTask(this, upgradeCenterItem, tabletUI));
    }

    @Override
    public void onItemsRemoved(UpgradeCenterManager.ItemList itemList) {
        for (UpgradeCenterItem item : itemList) {
            // Pending snapshots for removed addable items are cancelled. Refresh is false because
            // their rows go away with the reload below.
            if (item.canAdd()) {
                updateCameraItem(item, false);
            }
        }
        refreshList();
    }

    @Override
    public void onItemFinished(UpgradeCenterItem upgradeCenterItem) { refreshList(); }

    @Override
    public void onItemMessage(UpgradeCenterItem upgradeCenterItem, String s) { }

    public void updateCameraItem(UpgradeCenterItem item, boolean refresh) {
        // Always cancels the snapshot entry for this id; with refresh true, it also clears the
        // row's thumbnail by passing a null bitmap and false.
        SnapshotManager.instance.cancelEntry(item.getId());
        if (refresh) {
            adapter.updateThumbnail(item.getId(), null, false);
        }
    }

    //  ------------------------------------------------------------------------
    //
    //  SnapshotManager.SnapshotListener Protocol
    //
    //  ------------------------------------------------------------------------

    @Override
    public void onEntryUpdated(SnapshotManager.SnapshotEntry entry) {
        // Entries whose key matches no current item are ignored.
        UpgradeCenterItem item = UpgradeCenterManager.getInstance().findItemById(entry.key);
        if (item != null) {
            item.saveSnapshot(SnapshotManager.ImageSize.THUMBNAIL);
            updateCameraItem(item, true);
        }
    }

    @Override
    public void onProgress(int i) { }

    @Override
    public void onBitmapLoaded(SnapshotManager.SnapshotEntry entry, Bitmap bitmap) {
        // Without a key, the bitmap cannot be matched to a row.
        if (entry == null || entry.key == null) return;

        // The adapter is updated even when the bitmap is null, with true passed in both cases.
        adapter.updateThumbnail(entry.key, bitmap, true);
        // A null bitmap means the load produced no image. The entry is rescheduled with 30 passed
        // to onLoadError instead of being completed, so the thumbnail keeps being tried. A non-null
        // bitmap completes the entry.
        if (bitmap == null) {
            UpgradeCenterItem item = UpgradeCenterManager.getInstance().findItemById(entry.key);
            if (item != null)
                item.saveSnapshot(SnapshotManager.ImageSize.THUMBNAIL);
            entry.onLoadError(null, 30);
        }
        else {
            entry.onBitmapLoaded(null);
        }
    }

    //  ------------------------------------------------------------------------
    //
    //  UpgradeCenterItemSettingsTask.UpgradeCenterTaskCallback Protocol
    //
    //  ------------------------------------------------------------------------

    @Override
    public void onError(UpgradeCenterItemSettingsTask task, UpgradeCenterItem item, UpgradeCenterItem.UpgradeOperationTask operationTask, ResultCode result) {
        // Failure and success both return the item to the state store's handleRequest; only
        // success stores a password first.
        UpgradeCenterManager.getInstance().stateStore.handleRequest(item);
    }

    @Override
    public void onCapabilities(UpgradeCenterItemSettingsTask task, UpgradeCenterItem item, String message) { }

    @Override
    public void onSuccess(UpgradeCenterItemSettingsTask task, UpgradeCenterItem item, UpgradeCenterItem.UpgradeOperationTask operationTask, Object results, String message) {
        // Assumes the task's results object is the password String; any other type throws a
        // ClassCastException here.
        item.submitPassword((String)results);
        UpgradeCenterManager.getInstance().stateStore.handleRequest(item);
    }

    @Override
    public boolean onFieldChanged(String s, String s1) { return false; }

    /**
     * Both branches offer the same OK and ALL buttons. The flag only chooses between the
     * password-change dialog, whose callback gets a weak reference to this activity, and a plain
     * password text field.
     */
    public void promptPassword(UpgradeCenterItem item, List<UpgradeCenterItem> items, boolean refreshWithNewPassword) {
        if (refreshWithNewPassword) {
            ArrayList<CCDialog.StringPair> buttons = new ArrayList<>();
            buttons.add(new CCDialog.StringPair("OK", getString(StringResources.label_alert_ok)));
            buttons.add(new CCDialog.StringPair("ALL", getString(StringResources.label_alert_all)));

            // The callback holds this weak reference in addition to the activity passed directly.
            WeakReference host = new WeakReference<>(this);
            PasswordChangeDialog.showPasswordDialog(
                    this,
                    this.getString(StringResources.UpgradeCenterOperation_Task_Adding_Camera_Password_Title),
                    this.getString(StringResources.UpgradeCenterOperation_Task_Adding_Camera_Password_Description),
                    buttons,
                    new PasswordChangeCallback(this, host, item, items));
        } else {
            ArrayList<CCDialog.StringPair> buttons = new ArrayList<>();
            buttons.add(new CCDialog.StringPair("OK", getString(StringResources.label_alert_ok)));
            buttons.add(new CCDialog.StringPair("ALL", getString(StringResources.label_alert_all)));
            TextFieldDialog.showTyped(
                    this,
                    this.getString(StringResources.UpgradeCenterOperation_Task_Adding_Camera_Password_Title),
                    this.getString(StringResources.UpgradeCenterOperation_Task_Adding_Camera_Password_Description),
                    buttons,
                    null,
                    TextFieldDialog.TextFieldType.TEXTFIELD_DIALOG_TYPE_PASSWORD,
                    new PasswordSaveCallback(this, item, items));
        }
    }

    /**
     * Reads only section 0. Items being upgraded are skipped. An item qualifies if its sub-state
     * is ADDABLE or its page type is UPGRADABLE, and then its flag must be on unless
     * ignoreEnabledFlag is true. For example, an ADDABLE item with its flag off is returned for
     * true but not for false.
     */
    public UpgradeCenterManager.ItemList getSelectableItems(boolean ignoreEnabledFlag) {
        UpgradeCenterManager.ItemList itemList = new UpgradeCenterManager.ItemList();
        if (adapter != null && adapter.getSectionCount() > 0) {
            SectionedAdapter.Section section = (SectionedAdapter.Section) adapter.getSectionForPosition(0);
            for (int i = 0; i < section.getContentItemsTotal(); i++) {
                UpgradeCenterItem itm = (UpgradeCenterItem) section.get(i);
                if (itm.upgrading) { continue; }

                // The && binds tighter than ||, and the upgrading test always passes at this point
                // because of the skip above.
                boolean isInUpgradeable = itm.getAddSubState() == UpgradeCenterItem.UpgradeAddSubState.UpgradeAddSubState_ADDABLE ||
                        itm.isInPageType(UpgradeCenterItem.UpgradePageType.UpgradeCenterPageType_UPGRADABLE) && !itm.upgrading;
                if (!isInUpgradeable) { continue; }

                if (itm.enabled || ignoreEnabledFlag) {
                    itemList.add(itm);
                }
            }
        }

        // A new list is returned each time; it is empty when the adapter is null or has no
        // sections.
        return itemList;
    }

}
