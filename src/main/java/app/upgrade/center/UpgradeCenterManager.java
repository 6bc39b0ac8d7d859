package app.upgrade.center;

import app.camera.add.Camera2;
import app.camera.session.SessionManager;
import app.camera.session.UserAccessLevel;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.device.hanwha.upgrade.UpgradeCenterItem.UpgradeItemState;
import app.device.hanwha.upgrade.UpgradeCenterItem.UpgradePageType;
import app.device.hanwha.upgrade.UpgradeCenterItemTask;
import app.device.hanwha.upgrade.UpgradeCenterOperation;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.ref.AppUtils;
import app.ref.Logger;
import app.ref.WeakList;
import app.ui.addcamera.AddCameraState;
import app.ui.addcamera.AddCameraUpgradeItem;
import app.upgrade.camera.PendingTaskRunner;
import app.upgrade.camera.UpgradeManager;
import app.upgrade.download.UploadScheduler;
import app.log.AppLogger;

import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.user.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static app.device.hanwha.upgrade.UpgradeCenterItem.UpgradeItemState.*;

/**
 * Singleton that keeps the upgrade center items and drives their upgrade states.
 */
public class UpgradeCenterManager implements UpgradeCenterItemTask.Callback, UploadScheduler.UploadListener, UpgradeManager.TaskOwner, UpgradeCenterSettings.UpgradeCenterListener, UpgradeCenterOperation.AuthHandler {

    /**
     * An enumeration of value(s) associated with supported camera filter(s).
     */
    public enum CameraFilter {
        NONE,  // Indicates a 'no filter'.
        USER_DOES_HAVE_CAMERA,  // Keeps items for which the user has a matching camera.
        USER_DOES_NOT_HAVE_CAMERA  // Keeps items for which the user has no matching camera.
    }

    //region Classes (Includes Interfaces)
    /**
     * A wrapper class that wraps an ArrayList class containing UpgradeCenterItem data.
     */
    public static class ItemList extends ArrayList<UpgradeCenterItem> {}

    /**
     *  An interface defining expected method(s) of an object that listens for events of an
     *  UpgradeCenterManager object.
     */
    public interface Listener {
        void onItemUpdated(UpgradeCenterItem item);
        void onItemsRemoved(UpgradeCenterManager.ItemList items);
        void onItemsAdded(UpgradeCenterManager.ItemList items);
        void onItemFinished(UpgradeCenterItem item);
        void onItemMessage(UpgradeCenterItem item, String msg);
        void onProgress(int progress);
        void onCleared();
        void onRefresh2();

        /**
         * Called to indicate that the state of an item has changed.
         * @param item The UpgradeCenterItem that was updated.
         */
        void onItemRefreshed(UpgradeCenterItem item, boolean isComplete);
        boolean onFieldChanged(String camLabel, String camUpgradeState);
    }
    //endregion

    //region Value(s)
    public static UpgradeCenterManager instance;

    public WeakList listeners = new WeakList();
    public ItemList items = new ItemList();
    public List<NetworkTask> tasks = new ArrayList<NetworkTask>();
    public UploadScheduler downloader = new UploadScheduler(this);
    public UpgradeManager stateStore = new UpgradeManager(this);
    public UpgradeCenterSettings queue = new UpgradeCenterSettings(this);
    public app.mobile.client.upgrade.center.transfer.cache.MediaCache cache = new app.mobile.client.upgrade.center.transfer.cache.MediaCache();
    //endregion

    //region Method(s)
    public final void beginInstall(final UpgradeCenterItem item, final UpgradeCenterItem.UpgradeTarget target) {
        int delaySeconds = 1;
        switch(target) {
            case FIRMWARE:
                setItemState(item, UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL);
                scheduleTask(item, UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL, UpgradeCenterItem.UpgradeTarget.FIRMWARE, delaySeconds);
                break;
            case SDK:
                setItemState(item, UpgradeCenterItemState_UPLOAD_SDK_INSTALL);
                scheduleTask(item, UpgradeCenterItemState_UPLOAD_SDK_INSTALL, UpgradeCenterItem.UpgradeTarget.SDK, delaySeconds);
                break;
            default:
                break;
        }
    }

    public final void beginUpload(final UpgradeCenterItem item, final UpgradeCenterItem.UpgradeTarget target) {
        if (target == UpgradeCenterItem.UpgradeTarget.FIRMWARE) {
            setItemState(item, UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD);
            downloader.queueFirmwareUpload(item);
        }
        else if (target == UpgradeCenterItem.UpgradeTarget.SDK) {
            if (item.isConnected()) {
                // Two passes happen here. The first pass moves the item to START_OLD and schedules
                // that task. When the task reports back, onTaskUpdate calls this method again. The
                // state then already equals START_OLD, so control falls through to the real
                // upload.
                if (item.properties.state != UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD) {
                    setItemState(item, UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD);
                    scheduleTask(item, UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD, UpgradeCenterItem.UpgradeTarget.SDK, 1);
                    return;
                }
            } else {
                if (item.isStarted()) {
                    // Same two-pass scheme as the connected case, but using STOP_OLD for a
                    // started, unconnected item.
                    if (item.properties.state != UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD) {
                        setItemState(item, UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD);
                        scheduleTask(item, UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD, UpgradeCenterItem.UpgradeTarget.SDK, 1);
                        return;
                    }
                }
            }
            // Reached directly when the item is neither connected nor started, or on the second
            // pass after START_OLD or STOP_OLD.
            setItemState(item, UpgradeCenterItemState_UPLOAD_SDK_UPLOAD);
            downloader.queueSdkUpload(item);
        }
    }

    public final void beginVerify(final UpgradeCenterItem item, final UpgradeCenterItem.UpgradeTarget target) {
        int delaySeconds = 1;
        switch(target) {
            case FIRMWARE:
                setItemState(item, UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY);
                scheduleTask(item, UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY, UpgradeCenterItem.UpgradeTarget.FIRMWARE, delaySeconds);
                break;
            case SDK:
                setItemState(item, UpgradeCenterItemState_UPLOAD_SDK_VERIFY);
                scheduleTask(item, UpgradeCenterItemState_UPLOAD_SDK_VERIFY, UpgradeCenterItem.UpgradeTarget.SDK, delaySeconds);
                break;
            default:
                break;
        }
    }

    /**
     * Processes data associated with the provided UpgradeCenterItem based on the provided UpgradeTarget.
     * @param item The UpgradeCenterItem object that contains the data to be used by this method.
     * @param target The target used to reference the data within the provided UpgradeCenterItem object to be used by this method.
     */
    public final void processItemState(UpgradeCenterItem item, UpgradeCenterItem.UpgradeTarget target) {
        // The checks run in this order and only the first match acts. A downloadable SDK target
        // and a file-bearing firmware target fall through without any state change.
        if (item.isDownloadable(target)) {
            if (target == UpgradeCenterItem.UpgradeTarget.FIRMWARE) {
                setItemState(item, UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL);
                scheduleTask(item, UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL, UpgradeCenterItem.UpgradeTarget.FIRMWARE, 1);
            }
        }
        else if (item.canVerify(target)) {
            scheduleRebootWait(item, target);
        }
        else if (item.hasFile(target)) {
            if (target == UpgradeCenterItem.UpgradeTarget.SDK) {
                setItemState(item, UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP);
                scheduleTask(item, UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP, UpgradeCenterItem.UpgradeTarget.SDK, 1);
            }
        }
        else if (item.canUpload(target)) {
            restartSdkUpgrade(item, false);
        }
        else {
            beginVerify(item, target);
        }
    }

    /**
     * Returns an empty list when there is no session, user or recordings. Only UNIDEN, and
     * HANWHATECHWIN mapped to CAMC_SDK, are ever returned.
     */
    public final List<String> logTaskInfo() {
        List<String> types = new ArrayList<String>();
        SessionManager session = SessionManager.instance;

        if (session != null) {
            User user = session.user.getUser();

            if ((user != null) && (session.recordings != null)) {
                List<CameraType> items = session.recordings.getCameraTypes();

                if (items != null) {
                    for (CameraType camType : items) {
                        String model = camType.getName();

                        // Uniden keeps its own name; Hanwha Techwin counts as CAMC_SDK when the user has both capabilities.
                        if (!model.equals("UNIDEN")) {
                            if (!model.equals("HANWHATECHWIN") || !user.isCapabilityMet("camc_supported", "1") || !user.isCapabilityMet("bulk_add_supported", "1")) {
                                continue;
                            }
                            model = "CAMC_SDK";
                        }

                        types.add(model);
                    }
                }
            }
        }

        return types;
    }

    public void addListener(Listener listener) {
        // Each listener is registered at most once.
        if (listeners.indexOf(listener) < 0) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Re-checks the supported camera types and registers a handler for each new one.
     */
    public void refreshItems() {
        // running is checked again after logTaskInfo, so a run that started meanwhile is not
        // doubled.
        if (!stateStore.running) {
            final List<String> types = logTaskInfo();

            if (!stateStore.running) {
                for (String classification : types) {
                    if (!stateStore.tasks.containsKey(classification)) {
                        UpgradeManager.VendorHandler handler = stateStore.createVendor(classification);
                        if (handler != null) {
                            stateStore.tasks.put(classification, handler);
                        }
                    }
                }
                // Posted with a zero delay, the runner executes later on the main thread, after
                // running has been set below.
                AppUtils.INSTANCE.runOnMainThreadDelayed(new PendingTaskRunner(stateStore), 0);

                // running stays false when no handler could be created, so the next call tries
                // again.
                stateStore.running = (stateStore.tasks.size() > 0);
            }
            if (stateStore.running) {
                ((UpgradeCenterManager) stateStore.owner).removeInactiveItems();
            }
        }
    }

    /**
     * Returns an indicator as to whether or not the current user can manage upgrades within
     * the context of the Upgrade Center.
     */
    public boolean canManageUpgrades() {
        // Expects a session and a signed-in user. Upgrades are manageable only by admins with at
        // least one supported type.
        User user = SessionManager.instance.user.getUser();

        return (user.hasUserAccess(UserAccessLevel.ADMIN) && (logTaskInfo().size() > 0));
    }

    /**
     * Removes items in the Upgrade Center that are no longer in progress.
     */
    public void removeInactiveItems() {
        // Collected first and removed afterwards, so items is not modified while being iterated.
        ItemList inactiveItems = new ItemList();
        // Finds items that are not in progress.
        for (UpgradeCenterItem item : items) {
            if (!item.isInProgress()) {
                inactiveItems.add(item);
            }
        }
        if (inactiveItems.size() > 0) {
            items.removeAll(inactiveItems);
            listeners.visitElements(new UpgradeCenterRefreshCallback(this, inactiveItems));
        }

        // onCleared is sent even when nothing was removed.
        listeners.visitElements(new WeakList.ElementVisitor() {
            @Override
            public boolean visit(Object listener, int index) {
                ((Listener) listener).onCleared();
                return true;
            }
        });
    }

    /**
     * Clears the timestamp so the next reboot wait starts its own timing, and removes the item
     * from the settings queue before the new state is announced.
     */
    public final void resetItem(UpgradeCenterItem item, UpgradeItemState newState) {
        item.updatePercent(0);
        item.enabled = true;
        if (item.upgrading) {
            item.upgrading = false;
        }
        // A null timestamp is what makes scheduleRebootWait start a fresh window.
        item.lastUpdate = null;
        queue.removeItem(item);
        setItemState(item, newState);
    }

    @Override
    public void onTaskStatus(UpgradeCenterItemTask task, UpgradeCenterItem item, ResultCode status) {
        if (task != null) {
            tasks.remove(task);
        }
        if (item != null) {
            // An item in the SDK pre-start setup state always goes to the SDK start failure path,
            // whatever the status says.
            if (item.properties.state == UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP) {
                restartSdkUpgrade(item, true);
            } else {
                finishItemWithStatus(item, status);
            }
        }
    }

    @Override
    public void onTaskUpdate(UpgradeCenterItemTask task, UpgradeCenterItem item) {
        if (task != null) {
            tasks.remove(task);
        }
        if (item != null) {
            UpgradeItemState state = item.properties.state;

            // onTaskUpdate and onTaskError route alike. A START_OLD item resumes the upload, a
            // failed SDK start finishes as a failure, and anything else re-verifies the SDK.
            if (state == UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK) {
                finishItemWithStatus(item, ResultCode.FAILURE);
            } else if (state == UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD) {
                beginUpload(item, UpgradeCenterItem.UpgradeTarget.SDK);
            } else {
                beginVerify(item, UpgradeCenterItem.UpgradeTarget.SDK);
            }
        }
    }

    @Override
    public void onTaskError(UpgradeCenterItemTask task, UpgradeCenterItem item) {
        if (task != null) {
            tasks.remove(task);
        }
        if (item != null) {
            UpgradeItemState state = item.properties.state;

            if (state == UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK) {
                finishItemWithStatus(item, ResultCode.FAILURE);
            } else if (state == UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD) {
                beginUpload(item, UpgradeCenterItem.UpgradeTarget.SDK);
            } else {
                beginVerify(item, UpgradeCenterItem.UpgradeTarget.SDK);
            }
        }
    }

    /**
     * Restarts the SDK upload of the given item, or moves it to the SDK start failure state
     * when isErrorState is set.
     */
    public final void restartSdkUpgrade(UpgradeCenterItem item, boolean isErrorState) {
        UpgradeItemState state = UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW;

        if (isErrorState) {
            state = UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK;
        }
        setItemState(item, state);
        scheduleTask(item, state, UpgradeCenterItem.UpgradeTarget.SDK, 1);
    }

    /**
     * Adds an item to the Upgrade Center based on the given object containing data for the item.  If an item
     * by the same ID already exists, listeners are only notified that it changed.
     *
     * @param data An object containing item data to process.
     */
    public void addItemFromData(UpgradeManager.ItemData data) {
        // Items are matched by their ID value. An existing item is not replaced; listeners are
        // only told it changed.
        if (data != null) {
            final UpgradeCenterItem item = findItemById((String) data.get("ID", true));

            if (item == null) {
                ItemList list = new ItemList();
                list.add(UpgradeCenterItem.create(data, true));

                if (list.size() > 0) {
                    items.addAll(list);
                    listeners.visitElements(new UpgradeCenterItemRemoveCallback(this, list));
                }
            }
            else {
                listeners.visitElements(new UpgradeCenterItemStateCallback(this, item));
            }
        }
    }

    public void setItemFlag(UpgradeCenterItem item, boolean enabled) {
        item.enabled = enabled;

        listeners.visitElements(new UpgradeCenterItemStateCallback(this, item));
    }

    public void setItemState(final UpgradeCenterItem item, final UpgradeItemState state) {
        UpgradeManager.ItemData dictionary = item.properties;
        // Does nothing when the state is unchanged, so percent is not reset and no refresh is
        // sent. beginUpload relies on this to detect its second pass.
        if (dictionary.state != state) {
            dictionary.state = state;
            item.updatePercent(0);
            Logger.INSTANCE.log(Logger.LogType.CC_LOG_TYPE_UPGRADE_CENTER, "State Switch");
            Logger.INSTANCE.logFormatted(Logger.LogType.CC_LOG_TYPE_UPGRADE_CENTER, "state:%s", state.toString());
            AppLogger.log("DEBUG_LOG", "State Switch: " + item.getStateText(SessionManager.instance.context));
            listeners.visitElements(new WeakList.ElementVisitor() {
                @Override
                public boolean visit(Object listener, int index) {
                    ((Listener) listener).onItemRefreshed(item, false);
                    return true;
                }
            });
        }
    }

    public int getQueueSize() {
        return queue.countYes();
    }

    /**
     * Items with a post-upgrade handler go on to add-camera configuration. Others become up to
     * date. Listeners are told the item finished in both cases, after the reset.
     */
    public final void finishUpgrade(final UpgradeCenterItem item) {
        if (item.postUpgradeHandler != null) {
            resetItem(item, UpgradeCenterItemState_UPGRADE_POST_UPGRADE_PROCESS);
            item.postUpgradeHandler.authHandler = this;

            // The handler is expected to be an AddCameraUpgradeItem; any other type throws
            // ClassCastException.
            AddCameraUpgradeItem addCameraItem = (AddCameraUpgradeItem) item.postUpgradeHandler;
            addCameraItem.state = AddCameraState.UpgradeCenterItemPostUpgrade_AddCamera_State_CONFIGURING_CAMERA;
            addCameraItem.startOperation(UpgradeCenterItem.UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Get_Capabilities, null);
        }
        else {
            resetItem(item, UpgradeCenterItemState_UPGRADE_UP_TO_DATE);
        }
        listeners.visitElements(new WeakList.ElementVisitor() {
            @Override
            public boolean visit(Object listener, int index) {
                ((Listener) listener).onItemFinished(item);
                return true;
            }
        });
    }

    /**
     * Finishes the item with the given result code.
     *
     * @param item The UpgradeCenterItem to finish processing.
     * @param status The result of the processing action.
     */
    public void finishItemWithStatus(final UpgradeCenterItem item, ResultCode status) {
        // The final state comes from the item's mapping of the result code.
        resetItem(item, item.getFailureState(status));
        listeners.visitElements(new WeakList.ElementVisitor() {
            @Override
            public boolean visit(Object listener, int index) {
                ((Listener) listener).onItemUpdated(item);
                return true;
            }
        });
    }

    /**
     * Addable items skip the upgrade and go to camera configuration. Otherwise only the two
     * requires-upgrade states pick a target. Any other state just marks the item upgrading.
     */
    public void prepareItem(final UpgradeCenterItem item) {
        boolean downloadNeeded = false;

        if (item.getAddSubState() == UpgradeCenterItem.UpgradeAddSubState.UpgradeAddSubState_ADDABLE) {
            setItemState(item, UpgradeCenterItemState_UPGRADE_POST_UPGRADE_PROCESS);
            item.postUpgradeHandler.authHandler = this;

            AddCameraUpgradeItem addCameraItem = (AddCameraUpgradeItem) item.postUpgradeHandler;
            addCameraItem.state = AddCameraState.UpgradeCenterItemPostUpgrade_AddCamera_State_CONFIGURING_CAMERA;
            addCameraItem.startOperation(UpgradeCenterItem.UpgradeOperationTask.UpgradeCenterOperation_Task_Item_Get_Capabilities, null);
        } else {
            if (!item.upgrading) {
                item.upgrading = true;
            }
            UpgradeCenterItem.UpgradeTarget target = UpgradeCenterItem.UpgradeTarget.NONE;
            UpgradeItemState state = item.properties.state;

            // Assigns the target depending on the SDK or Firmware.
            if (state == UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE) {
                target = UpgradeCenterItem.UpgradeTarget.FIRMWARE;
            } else if (state == UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE) {
                target = UpgradeCenterItem.UpgradeTarget.SDK;
            }

            if (target != UpgradeCenterItem.UpgradeTarget.NONE) {
                checkUpgradeRequired(target);
                switch (target) {
                    case FIRMWARE:
                        getInstance().checkUpgradeRequired(target);
                        // A missing local file triggers a download first. The download path later
                        // leads back to upload, while an existing file uploads at once.
                        if (!(new File(item.getFirmwareFilePath()).exists())) {
                            downloadNeeded = true;
                        }
                        break;
                    case SDK:
                        getInstance().checkUpgradeRequired(target);
                        if (!(new File(item.getSdkFilePath()).exists())) {
                            downloadNeeded = true;
                        }
                        break;
                    default:
                        break;
                }
                if (downloadNeeded) {
                    if (target == UpgradeCenterItem.UpgradeTarget.FIRMWARE) {
                        setItemState(item, UpgradeCenterItemState_UPLOAD_FIRMWARE_DOWNLOAD);
                        downloader.queueFirmwareDownload(item);
                    } else if (target == UpgradeCenterItem.UpgradeTarget.SDK) {
                        setItemState(item, UpgradeCenterItemState_UPLOAD_SDK_DOWNLOAD);
                        downloader.queueSdkDownload(item);
                    }
                } else {
                    beginUpload(item, target);
                }
            }
        }
    }

    /**
     * Called when there have been some updates to the given item.
     * @param item The UpgradeCenterItem object containing item-specific data.
     */
    public void notifyItemChanged(UpgradeCenterOperation op, UpgradeCenterItem item) {
        if (item != null) {
            listeners.visitElements(new UpgradeCenterItemStateCallback(this, item));
        }
    }

    /**
     * Assigns files to the given item and notifies listeners that it changed.
     *
     * @param item The UpgradeCenterItem object containing item-specific data.
     * @param target The target used to reference the data within the provided UpgradeCenterItem object.
     * @param files A list of files to assign (Firmware and/or an SDK file).
     */
    public void setItemFiles(UpgradeCenterItem item, UpgradeCenterItem.UpgradeTarget target, List<String> files) {
        item.collectFiles(target, files);

        listeners.visitElements(new UpgradeCenterItemStateCallback(this, item));
    }

    public void setItemProgress(UpgradeCenterItem item, UpgradeCenterItem.UpgradeTarget target, int progress) {
        item.updatePercent(progress);

        listeners.visitElements(new UpgradeCenterItemStateCallback(this, item));
    }

    @Override
    public void onTaskCheck(UpgradeCenterItemTask task, UpgradeCenterItem item) {
        if (task != null) {
            tasks.remove(task);
        }

        if (item.canConnect(UpgradeCenterItem.UpgradeTarget.SDK)) {
            setItemState(item, UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW_CHECK);
            scheduleTask(item, UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW_CHECK, UpgradeCenterItem.UpgradeTarget.SDK, 1);
        } else {
            // When no new connection is possible, the SDK upgrade starts again from START_NEW.
            restartSdkUpgrade(item, false);
        }
    }

    @Override
    public void onTaskStep(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem item, boolean unused) {
        if (task != null) {
            tasks.remove(task);
        }

        listeners.visitElements(new UpgradeCenterItemStateCallback(this, item));
        // A false flag continues through processItemState. A true flag goes straight to install.
        if (!unused) {
            processItemState(item, target);
        } else {
            beginInstall(item, target);
        }
    }

    @Override
    public void onTaskText(UpgradeCenterItemTask task, UpgradeCenterItem item, final String msg) {
    }

    @Override
    public void onTaskDetail(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem item, String url, boolean errored, String data) {
    }

    @Override
    public void onTaskResult(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem item, String result) {
        if (task != null) {
            tasks.remove(task);
        }

        switch (target) {
            case FIRMWARE:
                if (result != null) {
                    item.properties.put("FIRMWARE", result);
                    // An unchanged firmware XML counts as success and moves on to the SDK check. A
                    // changed one fails the item. The early return keeps the failure call below
                    // from running after success.
                    if (!item.isFirmwareXmlChanged(result)) {
                        checkRequiredFirmware(UpgradeCenterItem.UpgradeTarget.SDK);

                        if (item.isSdkUpdateAvailable(item.getSdkVersion())) {
                            // When the item is already upgrading, the SDK upgrade follows straight
                            // on. Otherwise the item is left waiting in the requires-upgrade
                            // state.
                            setItemState(item, UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE);
                            if (item.upgrading) {
                                prepareItem(item);
                            }
                        } else {
                            finishUpgrade(item);
                        }

                        return;
                    }

                    onTaskStatus(task, item, ResultCode.FAILURE);
                } else {
                    // A null result means no answer yet, so the verify step is scheduled again.
                    beginVerify(item, target);
                }
                break;
            case SDK:
                if (result != null) {
                    item.properties.put("SDK", result);

                    // After an SDK upgrade, an update that is still available means the new SDK
                    // did not take.
                    if (item.isSdkUpdateAvailable(result)) {
                        onTaskStatus(task, item, ResultCode.FAILURE);
                    } else {
                        finishUpgrade(item);
                    }
                } else {
                    beginVerify(item, target);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskFinished(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem item, boolean wasCancelled) {
        if (task != null) {
            tasks.remove(task);
        }

        restartSdkUpgrade(item, false);
    }

    @Override
    public void onTaskTargetDone(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem item) {
        if (task != null) {
            tasks.remove(task);
        }

        scheduleRebootWait(item, target);
    }

    @Override
    public void onTaskVerifyDone(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeTarget target, UpgradeCenterItem item, boolean canVerify) {
        if (task != null) {
            tasks.remove(task);
        }

        if (!canVerify) {
            scheduleRebootWait(item, target);
        } else {
            if (target == UpgradeCenterItem.UpgradeTarget.FIRMWARE) {
                int delay = item.getStateProgress(UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY);

                // Restarts the clock, so the verify delay and the five-minute limit count from
                // this point rather than from an earlier reboot wait.
                item.lastUpdate = new Date();
                priv_doDelayForState(item, UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY, target, delay);
            } else {
                beginVerify(item, target);
            }
        }
    }

    /**
     * Polls once a second until delay seconds have passed since item.lastUpdate, then runs the
     * state's task immediately. item.lastUpdate must be non-null here. For example, with a delay of
     * 30, the task starts on the first tick where elapsed is at least 30000 ms.
     */
    public final void priv_doDelayForState(final UpgradeCenterItem item, final UpgradeItemState state, final UpgradeCenterItem.UpgradeTarget target, final int delay) {
        final Date currentDate = new Date();

        Logger.INSTANCE.log(Logger.LogType.CC_LOG_TYPE_UPGRADE_CENTER, "priv_doDelayForState");
        Logger.INSTANCE.logFormatted(Logger.LogType.CC_LOG_TYPE_UPGRADE_CENTER, "state:%s", state.toString());

        // Elapsed is measured on this call and reused by the callback below, so each tick judges
        // the time as it was a second earlier. The recursive call measures again.
        final long elapsed = currentDate.getTime() - item.lastUpdate.getTime();

        // Gives up once five minutes have passed since the timestamp.
        if (elapsed < 300000) {
            AppUtils.INSTANCE.runOnMainThreadDelayed(new AppUtils.Callback() {
                @Override
                public void run() {
                    // delay is in seconds and elapsed in milliseconds, hence the factor of 1000.
                    if (elapsed >= (delay * 1000)) {
                        setItemState(item, state);
                        scheduleTask(item, state, target, 0);
                    } else {
                        priv_doDelayForState(item, state, target, delay);
                    }
                }
            }, 1000);
        } else {
            // The item is reset, which also clears the timestamp, so a later wait starts a new
            // five-minute window.
            finishItemWithStatus(item, ResultCode.FAILURE);
        }
    }

    /**
     * Only the first wait after a reset takes its delay from the state's progress value and starts
     * the clock. Later waits reuse the same timestamp with a one-second delay, so they proceed as
     * soon as one second has elapsed. All of them still share the five-minute limit.
     */
    public final void scheduleRebootWait(UpgradeCenterItem item, UpgradeCenterItem.UpgradeTarget target) {
        int delay;

        if (item.lastUpdate == null) {
            delay = item.getStateProgress(UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS);
            item.lastUpdate = new Date();
        } else {
            delay = 1;
        }

        priv_doDelayForState(item, UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS, target, delay);
    }

    /**
     * A delay of zero or less creates the task at once. Otherwise it is created on the main thread
     * after delay seconds. Every task is tracked in tasks until one of the callbacks removes it.
     */
    public final void scheduleTask(final UpgradeCenterItem item, final UpgradeItemState state, final UpgradeCenterItem.UpgradeTarget target, int delay) {
        if (delay <= 0) {
            UpgradeCenterItemTask task = new UpgradeCenterItemTask(item, state, getInstance(), target);

            tasks.add(task);
        } else {
            AppUtils.INSTANCE.runOnMainThreadDelayed(new AppUtils.Callback() {
                @Override
                public void run() {
                    UpgradeCenterItemTask task = new UpgradeCenterItemTask(item, state, UpgradeCenterManager.getInstance(), target);

                    tasks.add(task);
                }
            }, delay * 1000);
        }
    }

    @Override
    public void onTaskReadyForUpload(UpgradeCenterItemTask task, UpgradeCenterItem item) {
        if (task != null) {
            tasks.remove(task);
        }
        if (item != null) {
            beginUpload(item, UpgradeCenterItem.UpgradeTarget.SDK);
        }
    }

    public void onItemIdle(UpgradeCenterItem item, UpgradeCenterItem.UpgradeTarget target) {
    }

    public void handleItemUpdate(UpgradeCenterItem item, UpgradeCenterItem.UpgradeTarget target) {
        if (item.supports(target)) {
            beginInstall(item, target);
        } else {
            processItemState(item, target);
        }
    }

    public void handleUploadError(final UpgradeCenterItem item, final UpgradeCenterItem.UpgradeTarget target) {
        if (target == UpgradeCenterItem.UpgradeTarget.SDK) {
            // An SDK failure goes through the SDK start failure state and its scheduled task. A
            // firmware failure finishes the item straight away.
            restartSdkUpgrade(item, true);
        } else {
            finishItemWithStatus(item, ResultCode.FAILURE);
        }
    }

    public void onStateSync(String msg, UpgradeCenterItem.UpgradeTarget target) {
    }

    /**
     * Returns the first item with that ID, or null when none has it.
     */
    public UpgradeCenterItem findItemById(String id) {
        UpgradeCenterItem resultingItem = null;
        for (UpgradeCenterItem _item : items) {
            if (_item.getId().equals(id)) {
                resultingItem = _item;
                break;
            }
        }
        return resultingItem;
    }

    /**
     * Returns a filtered list of UpgradeCenterItem objects based on a page type. An optional camera type
     * can be requested if requesting zero or more specific types of cameras.
     * @param page The UpgradePageType to be filtered.
     * @param upgradeState An optional camera label; only items carrying this label are returned. Null or "-1" disables it.
     * @param cameraType An optional camera type used for only returning a list of devices of that type.
     * @param cameraFilter Filter used for determining type of camera filter.
     * @return List of UpgradeCenterItem objects.
     */
    public ItemList filterItems(UpgradePageType page, String upgradeState, String cameraType, CameraFilter cameraFilter) {
        // When both filters are off, the live items list itself is returned, not a copy.
        ItemList filteredItems = items;

        // Filters items if a page type is being used during the filter.
        if (page != UpgradePageType.UpgradeCenterPageType_NONE) {
            ItemList list = new ItemList();
            // Iterates through all items
            for (UpgradeCenterItem item : filteredItems) {
                boolean isValid;
                // Labels are split on commas without trimming, so the label must match exactly.
                // For example, "A, B" yields " B", which does not match "B".
                if ((upgradeState != null) && (!upgradeState.equals("-1")) ) {
                    ArrayList<String> cameraArray;
                    String cameraLabels = (String)item.properties.get("CAMERA_LABELS", false);

                    if (cameraLabels == null) {
                        cameraArray = new ArrayList<String>();
                    } else {
                        cameraArray = new ArrayList<String>(Arrays.asList(cameraLabels.split(",")));
                    }

                    if (cameraArray.contains(upgradeState)) {
                        isValid = item.isInPageType(page);
                    } else {
                        isValid = false;
                    }
                } else {
                    isValid = item.isInPageType(page);
                }
                // Apply the requested optional camera type filter
                if (cameraType != null) {
                    isValid = isValid && item.getCameraType().equals(cameraType);
                }
                // Only add the item if it is valid based on the current filter and page equality.
                if (isValid) {
                    list.add(item);
                }
            }
            filteredItems = list;
        }

        // Apply the requested optional camera filter, to filter by any or no camera appearing
        // on the user object
        if (cameraFilter != CameraFilter.NONE) {
            ItemList list = new ItemList();
            // Iterates through all items
            for (UpgradeCenterItem item : filteredItems) {
                boolean shouldAdd = false;        // Initialize to opt-out mode.

                switch (cameraFilter) {
                    case USER_DOES_HAVE_CAMERA:
                        // The item ID is the camera's hash for the user's cameras.
                        shouldAdd = isCameraTypeInstalled(item.getId());
                        break;
                    case USER_DOES_NOT_HAVE_CAMERA:
                        shouldAdd = !isCameraTypeInstalled(item.getId());
                        break;
                    default:
                        break;
                }
                if (shouldAdd) {
                    list.add(item);
                }
            }
            filteredItems = list;
        }
        return filteredItems;
    }

    /**
     * Returns the upgrading items that are downloading the given file for the given target.
     * @param filePath The path of the downloaded file.
     * @param target The target the file belongs to.
     * @return The matching items.
     */
    public final List<UpgradeCenterItem> findDownloadingItems(String filePath, UpgradeCenterItem.UpgradeTarget target) {
        List<UpgradeCenterItem> list = new ArrayList<UpgradeCenterItem>();

        for (UpgradeCenterItem item : items) {
            // Only upgrading items in the matching download state count, and filePath must be
            // non-null.
            if (item.upgrading) {
                boolean matches;
                switch (target) {
                    case FIRMWARE:
                        matches = filePath.equals(item.getFirmwareFilePath())
                                && item.properties.state == UpgradeCenterItemState_UPLOAD_FIRMWARE_DOWNLOAD;
                        break;
                    case SDK:
                        matches = filePath.equals(item.getSdkFilePath())
                                && item.properties.state == UpgradeCenterItemState_UPLOAD_SDK_DOWNLOAD;
                        break;
                    default:
                        matches = false;
                        break;
                }
                if (matches) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Returns true if the user has the camera of the provided item ID (its hash), false otherwise.
     * @param model The item ID used to find a single camera.
     * @return True if the user has the camera of the provided item ID, false otherwise.
     */
    public final boolean isCameraTypeInstalled(String model) {
        // IDs match by exact, case-sensitive equality.
        for (Camera2 camera : SessionManager.instance.devices.cameraList) {
            if (camera.getHash().equals(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Created on first use. There is no locking here.
     */
    public static UpgradeCenterManager getInstance() {
        if (instance == null) {
            instance = new UpgradeCenterManager();
        }
        return instance;
    }

    // Always returns false.
    public boolean checkRequiredFirmware(UpgradeCenterItem.UpgradeTarget target) {
        if ((target == UpgradeCenterItem.UpgradeTarget.FIRMWARE) || (target == UpgradeCenterItem.UpgradeTarget.SDK)) {
            AppUtils.INSTANCE.isDemoMode();
        }
        return false;
    }

    // Always returns false.
    public boolean checkUpgradeRequired(UpgradeCenterItem.UpgradeTarget target) {
        if ((target == UpgradeCenterItem.UpgradeTarget.FIRMWARE) || (target == UpgradeCenterItem.UpgradeTarget.SDK)) {
            AppUtils.INSTANCE.isDemoMode();
        }
        return false;
    }
    //endregion
}
