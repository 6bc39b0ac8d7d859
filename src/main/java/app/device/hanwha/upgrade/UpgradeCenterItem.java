/*
 * Abstract base for one camera entry in an upgrade list. It wraps an UpgradeManager.ItemData
 * property map and its state field, and turns that state into UI text, page grouping, add-camera
 * sub-states and failure states. A static factory picks a concrete subclass from the CAMERA_TYPE
 * property, and subclasses supply the network work (runTask, sendRequest, updateState) and the
 * device checks through abstract methods. Most getters read the map by string key. Several methods
 * switch on the ordinal of UpgradeItemState, so the declaration order of that enum is part of how
 * this class behaves.
 */
package app.device.hanwha.upgrade;

import static app.device.hanwha.upgrade.UpgradeCenterItem.UpgradeAddSubState.*;
import static app.device.hanwha.upgrade.UpgradeCenterItem.UpgradeItemState.*;
import static app.device.hanwha.upgrade.UpgradeCenterItem.UpgradePageType.*;
import static app.ids.StringResources.*;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.camera.session.SessionManager;
import app.camera.snapshot.SnapshotManager.ImageSize;
import app.camera.snapshot.SnapshotManager;
import app.device.info.DeviceFlags;
import app.ids.StringResources;
import app.log.AppLogger;
import app.image.ImageCache;
import app.net.ResultCode;
import app.ref.AppUtils;
import app.ref.Logger;
import app.ui.addcamera.AddCameraState;
import app.ui.addcamera.AddCameraUpgradeItem;
import app.upgrade.camera.UpgradeManager;
import app.util.text.StringUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import okhttp3.Response;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class UpgradeCenterItem {
    /**
     * upgrading is read by isInProgress, isUpgradable and getAddSubState, and in getAddSubState it
     * outranks the post-upgrade check. No method in this class assigns it, so whatever drives the
     * upgrade must set and clear it.
     */
    public boolean upgrading = false; public boolean enabled = true;

    public Date lastUpdate = null;

    public static class TimingStats {
        public long lastTime;
        public long startTime;
        public long endTime;
        public long totalTime;
    }

    /**
     * Shown by getStateText in the download, upload and install texts. updatePercent keeps it
     * within 0 to 100, but writes made straight to this public field are not clamped.
     */
    public int percent;
    /**
     * Shared store behind every getter here; its state field, cast to UpgradeItemState, drives
     * page type, state text, failure mapping and add sub-state.
     */
    public UpgradeManager.ItemData properties;

    /**
     * Set only by the constructor, and only for discovered items marked for bulk add; stays null
     * otherwise.
     */
    public UpgradeCenterOperation postUpgradeHandler = null;

    public static class PasswordAttempt {
        public boolean tried;
        public String password;
    }

    /**
     * Mutable box so the anonymous Picasso Target in loadSnapshot can hand back a bitmap, since a
     * lambda or anonymous class can only capture effectively final locals.
     */
    public class BitmapHolder {
        public Bitmap bitmap;
    }

    /**
     * getTaskText maps every constant except Get_None to a string resource; Get_None falls to the
     * default branch and yields null.
     */
    public enum UpgradeOperationTask {
        UpgradeCenterOperation_Task_Item_Get_None,
        UpgradeCenterOperation_Task_Item_Get_Capabilities,
        UpgradeCenterOperation_Task_Item_Get_Flip_Settings,
        UpgradeCenterOperation_Task_Item_Get_WDR_Settings,
        UpgradeCenterOperation_Task_Item_Set_Mirror_Settings,
        UpgradeCenterOperation_Task_Item_Set_Flip_Settings,
        UpgradeCenterOperation_Task_Item_Set_WDR_Settings,
        UpgradeCenterOperation_Task_Item_Set_SimpleFocus_Settings,
        UpgradeCenterOperation_Task_Item_Set_Password_Settings,
        UpgradeCenterOperation_Task_Item_Get_Timezone_Settings,
        UpgradeCenterOperation_Task_Item_Set_Timezone_Settings,
        UpgradeCenterOperation_Task_Item_Set_MD_Settings
    }

    /**
     * Passed to the abstract capability checks (hasFile, canUpload, canInstall and the like) so
     * one subclass method can answer separately for firmware and SDK.
     */
    public enum UpgradeTarget {
        NONE,
        FIRMWARE,
        SDK
    }

    /**
     * Picks the subclass from the CAMERA_TYPE property, which is matched exactly against two known
     * strings. A missing or unmatched type returns null, and that null is still passed to
     * AppLogger.log, so callers must check the result.
     */
    public static UpgradeCenterItem create(UpgradeManager.ItemData data, boolean discovered) {
        UpgradeCenterItem object = null;
        String type = (String) data.get("CAMERA_TYPE", true);
        if(type != null) {
            if(type.equals("UNIDEN")) {
                object = new HikUpgradeHandler(data, discovered);
            } else if(type.equals("CAMC_SDK")) {
                object = new HanwhaDevice(data, discovered);
            }
        }
        AppLogger.log(object);
        return(object);
    }

    /**
     * A post-upgrade handler is attached only when the item came from discovery and its
     * post-upgrade type property equals the bulk-add value. For any other item, postUpgradeHandler
     * stays null.
     */
    public UpgradeCenterItem(UpgradeManager.ItemData item, boolean discovered) {
        super();
        properties = item;
        if(discovered) {
            String type = (String) properties.get("UC_SCANNER_PROP_POST_UPGRADE_TYPE", false);
            if(type != null && type.equals("UC_SCANNER_PROP_POST_UPGRADE_TYPE_BULK_ADD")) {
                postUpgradeHandler = new AddCameraUpgradeItem(this);
            }
        }
    }

    /**
     * Default for every task is GET; subclasses can override it per task when a request needs
     * another verb.
     */
    public String getHttpMethod(UpgradeOperationTask task) {
        return("GET");
    }

    /**
     * Treats both a missing SDK property and the string "0" as no SDK; for example "0" gives false
     * and "1.2" gives true.
     */
    public boolean hasSdk() {
        String sdkVersion = getSdkVersion();
        return(sdkVersion != null && !sdkVersion.equals("0"));
    }

    public String getId() {
        return ((String) properties.get("ID", true));
    }

    public abstract void updateState(HttpRequestBase req, UpgradeItemState state);

    /**
     * Base items report no progress for any state; subclasses can override this.
     */
    public int getStateProgress(UpgradeItemState id) {
        return(0);
    }

    public abstract Object runTask(UpgradeOperationTask task, String address);

    public abstract ResultCode sendRequest(UpgradeTarget target, Response response, String address);

    /**
     * Default adds nothing to output, so targets without files leave the caller's list unchanged.
     */
    public void collectFiles(UpgradeTarget target, List<String> output) {
    }

    /**
     * Resolves a display string for a task from the context's resources. Get_None and any
     * unmatched task give null, so callers must handle a missing text.
     */
    public String getTaskText(Context context, UpgradeOperationTask task) {
        Resources resources = context.getResources();
        String output;
        switch(task) {
            case UpgradeCenterOperation_Task_Item_Set_Password_Settings: output = resources.getString(UpgradeCenterOperation_Task_Item_Set_Password_Settings_String); break;
            case UpgradeCenterOperation_Task_Item_Set_SimpleFocus_Settings: output = resources.getString(UpgradeCenterOperation_Task_Item_Set_SimpleFocus_Settings_String); break;
            case UpgradeCenterOperation_Task_Item_Set_WDR_Settings: output = resources.getString(UpgradeCenterOperation_Task_Item_Set_WDR_Settings_String); break;
            case UpgradeCenterOperation_Task_Item_Set_Flip_Settings: output = resources.getString(UpgradeCenterOperation_Task_Item_Set_Flip_Settings_String); break;
            case UpgradeCenterOperation_Task_Item_Set_Mirror_Settings: output = resources.getString(UpgradeCenterOperation_Task_Item_Set_Mirror_Settings_String); break;
            case UpgradeCenterOperation_Task_Item_Get_WDR_Settings: output = resources.getString(UpgradeCenterOperation_Task_Item_Get_WDR_Settings_String); break;
            case UpgradeCenterOperation_Task_Item_Get_Flip_Settings: output = resources.getString(UpgradeCenterOperation_Task_Item_Get_Flip_Settings_String); break;
            case UpgradeCenterOperation_Task_Item_Get_Capabilities: output = resources.getString(UpgradeCenterOperation_Task_Item_Get_Capabilities_String); break;
            case UpgradeCenterOperation_Task_Item_Get_Timezone_Settings: output = resources.getString(UpgradeCenterOperation_Task_Item_Get_Timezone_Settings_String); break;
            case UpgradeCenterOperation_Task_Item_Set_Timezone_Settings: output = resources.getString(UpgradeCenterOperation_Task_Item_Set_Timezone_Settings_String); break;
            case UpgradeCenterOperation_Task_Item_Set_MD_Settings: output = resources.getString(UpgradeCenterOperation_Task_Item_Set_MD_Settings_String); break;
            default: output = null; break;
        }
        return(output);
    }

    /**
     * No request body by default; a subclass that sends a body for some task overrides this.
     */
    public String getRequestBody(UpgradeOperationTask task, Object value) {
        return(null);
    }

    /**
     * Maps the current state, by ordinal, to the failure state to enter when a step fails.
     * Ordinals 1 and 2 become PRE_REQUEST, 3 depends on the code, 4 to 10 become FIRMWARE_UPGRADE,
     * and 11 to 21 plus 29 become SDK_UPGRADE. Ordinal 0 and 22 to 28 fall to default and give
     * NOT_DETERMINED. For example, a failure while in UPLOAD_SDK_DOWNLOAD (ordinal 13) gives
     * UPGRADE_FAILURE_SDK_UPGRADE.
     */
    public UpgradeItemState getFailureState(ResultCode code) {
        UpgradeItemState completion = UpgradeCenterItemState_NOT_DETERMINED;
        UpgradeItemState next;
        UpgradeItemState state = (UpgradeItemState) properties.state;
        switch(state.ordinal()) {
            default:
                next = completion;
                break;
            case 1:
            case 2:
                next = UpgradeCenterItemState_UPGRADE_FAILURE_PRE_REQUEST;
                break;
            case 3: // UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK
                // Only AUTH_FAILURE counts as a wrong password; every other code passed in while
                // in the firmware check state is reported as a connection timeout.
                boolean password = (code == ResultCode.AUTH_FAILURE);
                next = (password)? UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_PASSWORD_INCORRECT : UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_CONNECTION_TIMED_OUT;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                next = UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE;
                break;
            // Ordinal 29 is UPGRADE_FAILURE_START_SDK, so failing again from that state keeps the
            // item in the SDK failure group.
            case 29:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                next = UpgradeCenterItemState_UPGRADE_FAILURE_SDK_UPGRADE;
                break;
        }
        return(next);
    }

    /**
     * Builds the status line from the state ordinal. Progress states format percent into the
     * resource text, and SDK states pass getSdkTitle as the first argument. Ordinals 14 to 16
     * share the upload text, and 17 to 20 share the install text, which has no percent.
     */
    public String getStateText(Context context) {
        String output;
        Resources resources = context.getResources();
        UpgradeItemState state = (UpgradeItemState) properties.state;
        switch(state.ordinal()) {
            case 0: output = resources.getString(UpgradeCenter_Item_State_NotDetermined); break;
            case 1: output = resources.getString(UpgradeCenter_Item_State_ObtainXMLData); break;
            case 2: output = resources.getString(UpgradeCenter_Item_State_ObtainIPAddress); break;
            case 3: output = resources.getString(UpgradeCenter_Item_State_FirmwareCheck); break;
            case 4: output = resources.getString(UpgradeCenter_Item_State_FirmwareRequiresUpgrade); break;
            // With percent at 42 in FIRMWARE_DOWNLOAD, the resource format string receives 42 as
            // its only argument.
            case 5: output = String.format(resources.getString(UpgradeCenter_Item_State_FirmwareDownload), this.percent); break;
            case 6: output = String.format(resources.getString(UpgradeCenter_Item_State_FirmwareUpload), this.percent); break;
            case 7: output = String.format(resources.getString(UpgradeCenter_Item_State_FirmwareInstall), this.percent); break;
            case 8: output = resources.getString(UpgradeCenter_Item_State_FirmwareRebootToInstall); break;
            case 9: output = resources.getString(UpgradeCenter_Item_State_FirmwareRebootToInstall_Connection_Test); break;
            case 10: output = resources.getString(UpgradeCenter_Item_State_FirmwareVerify); break;

            case 11: output = resources.getString(UpgradeCenter_Item_State_SDKCheck, getSdkTitle()); break;
            case 12: output = resources.getString(UpgradeCenter_Item_State_SDKRequiresUpdate, getSdkTitle()); break;
            case 13: output = String.format(resources.getString(UpgradeCenter_Item_State_SDKDownload), getSdkTitle(), this.percent); break;
            case 14:
            case 15:
            case 16: output = String.format(resources.getString(UpgradeCenter_Item_State_SDKUpload), getSdkTitle(), this.percent); break;
            case 17:
            case 18:
            case 19:
            case 20: output = String.format(resources.getString(UpgradeCenter_Item_State_SDKInstall), getSdkTitle()); break;
            case 21: output = resources.getString(UpgradeCenter_Item_State_SDKVerify, getSdkTitle()); break;

            case 24: output = resources.getString(UpgradeCenter_Item_State_Failure_PreRequest); break;
            case 25: output = resources.getString(UpgradeCenter_Item_State_Failure_PostRequest_Password_Incorrect); break;
            case 26: output = resources.getString(UpgradeCenter_Item_State_Failure_PostRequest_Connection_Timed_Out); break;
            case 27:
            case 28:
            case 29: output = resources.getString(UpgradeCenter_Item_State_Failure_PostRequest); break;
            // Ordinal 23, the post-upgrade process, has no case and reaches default, so it yields
            // null like any unmatched ordinal.
            case 22: output = resources.getString(UpgradeCenter_Item_State_UpToDate);       break;
            default: output = null; break;
        }
        return(output);
    }

    /**
     * Joins the present address, port, MAC, model, firmware and SDK values one per line through
     * appendString, which skips nulls; an item with none of them gives an empty string.
     */
    public String getDeviceSummary() {
        String output = "";
        output = appendString(output, (String) properties.get("ADDRESS", false));
        output = appendString(output, (String) properties.get("PORT", false));
        output = appendString(output, (String) properties.get("MAC", false));
        output = appendString(output, (String) properties.get("MODEL", false));
        output = appendString(output, (String) properties.get("FIRMWARE", false));
        String sdk = (String) properties.get("SDK", false);
        // An SDK value of "0" is shown as the localized not-installed text; any other value, null
        // included, goes through unchanged, and null is then skipped.
        output = appendString(output, (sdk != null && sdk.equals("0"))? SessionManager.instance.context.getString(UpgradeCenter_CameraPage_SDK_NOT_INSTALLED) : sdk);
        return(output);
    }

    // One label line for each field that is present
    public String getDeviceDescription() {
        // Lines hold the field names, not their values, so a row can line up with
        // getDeviceSummary. The address line starts again from an empty string.
        String output = "";
        if(properties.get("ADDRESS", false) != null) {
            output = appendString("", properties.get("ADDRESS", false) == null ? null : "ADDRESS");
        }
        if(properties.get("PORT", false) != null) {
            output = appendString(output, properties.get("PORT", false) == null ? null : "PORT");
        }
        if(properties.get("MAC", false) != null) {
            output = appendString(output, properties.get("MAC", false) == null ? null : "MAC");
        }
        if(properties.get("MODEL", false) != null) {
            output = appendString(output, properties.get("MODEL", false) == null ? null : "MODEL");
        }
        if(properties.get("FIRMWARE", false) != null) {
            output = appendString(output, properties.get("FIRMWARE", false) == null ? null : "FIRMWARE");
        }
        if(properties.get("SDK", false) != null) {
            // The SDK row uses the localized SDK title rather than the key name.
            output = appendString(output, getSdkTitle());
        }
        return(output);
    }

    public abstract DeviceFlags getCameraInfo(String address);

    public abstract boolean checkFile(String name, UpgradeTarget target);

    public String getHttpMethod(UpgradeItemState state) {
        return("GET");
    }

    /**
     * Every state allows a retry unless a subclass overrides this.
     */
    public boolean canRetry(UpgradeItemState state) {
        return(true);
    }

    public String getSdkVersion() {
        return ((String) properties.get("SDK", true));
    }

    public String getCookie() {
        return ((String) properties.get("COOKIE", true));
    }

    public abstract boolean isCameraRebooting(String name);

    public abstract boolean isCameraReady(String name);

    public abstract boolean isCommandSucceeded(String name);

    /**
     * Short-circuit order matters: isAddingCamera is reached only when the item is already in the
     * post-upgrade state.
     */
    public boolean isInProgress() {
        return (upgrading ||
                (isPostUpgrade() && isAddingCamera()));
    }

    public abstract String getFirmwareVersion(String name);

    public abstract String getFirmwareName(String name);

    public abstract String getSerialNumber(String name);

    public abstract boolean checkFileVersion(String name, UpgradeTarget target);

    public abstract boolean supports(UpgradeTarget target);

    /**
     * Only the exact string "true" counts; a missing value or "TRUE" gives false.
     */
    public boolean isSdkStarted() {
        String output = (String) properties.get("SDK_STARTED", true);
        return(output != null)? output.equals("true") : false;
    }

    public abstract boolean hasFile(UpgradeTarget target);

    public abstract boolean canConnect(UpgradeTarget target);

    public abstract boolean canUpload(UpgradeTarget target);

    public abstract boolean canReboot(UpgradeTarget target);

    public abstract boolean canVerify(UpgradeTarget target);

    public abstract boolean isDownloadable(UpgradeTarget target);

    public abstract boolean canInstall(UpgradeTarget target);

    public String getPassword() {
        String output = (String) properties.get("PASSWORD", false);
        return(output);
    }

    /**
     * True for the firmware download, upload and install states and the SDK download and upload
     * states (ordinals 5 to 7 and 13 to 16). The SDK pre-start, start, install and verify states
     * are not included.
     */
    public boolean isUploading() {
        UpgradeItemState state = (UpgradeItemState) properties.state;
        boolean enabled = (state == UpgradeCenterItemState_UPLOAD_FIRMWARE_DOWNLOAD ||
                state == UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD ||
                state == UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL ||
                state == UpgradeCenterItemState_UPLOAD_SDK_DOWNLOAD ||
                state == UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD ||
                state == UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD ||
                state == UpgradeCenterItemState_UPLOAD_SDK_UPLOAD);
        return(enabled);
    }

    public abstract boolean isOnline();

    /**
     * Clamps to 0 to 100, so 150 is stored as 100 and -5 as 0.
     */
    public void updatePercent(int value) {
        this.percent = value;
        this.percent = Math.min(100, this.percent);
        this.percent = Math.max(0, this.percent);

        // Logs the value as passed in, before clamping.
        Logger.INSTANCE.logFormatted(Logger.LogType.CC_LOG_TYPE_UPGRADE_CENTER, "updatePercent: %d", Integer.valueOf(value));
    }

    /**
     * An item already upgrading stays on the upgradable page but is not offered for a new upgrade.
     */
    public boolean isUpgradable() {
        return(isInPageType(UpgradeCenterPageType_UPGRADABLE) && !this.upgrading);
    }

    /**
     * Needs a snapshot URL first; with none, the item cannot be added whatever its state. With
     * one, adding is allowed for a default password, a pending firmware or SDK upgrade, an
     * up-to-date item, or an item in post-upgrade processing.
     */
    public boolean canAdd() {
        boolean enabled;
        String url = getSnapshotUrl();
        if(url == null) {
            enabled = false;
        } else {
            boolean needsPasswordInput = isDefaultPassword();
            boolean needsFirmwareUpgrade = properties.state == UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE;
            boolean needsSdkUpgrade = properties.state == UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE;
            boolean canAddCamera = properties.state == UpgradeCenterItemState_UPGRADE_UP_TO_DATE;
            enabled = ((needsPasswordInput || needsFirmwareUpgrade || needsSdkUpgrade || canAddCamera) || isPostUpgrade());
        }
        return(enabled);
    }

    public String getAlias(String name) {
        return(null);
    }

    /**
     * Checks the groups in order upgradable, up to date, error. States in none of them give NONE:
     * not determined, XML and IP lookup, firmware check, SDK check and post-upgrade.
     */
    public UpgradePageType getPageType() {
        UpgradePageType type = UpgradeCenterPageType_NONE;
        if(isInPageType(UpgradeCenterPageType_UPGRADABLE)) {
            type = UpgradeCenterPageType_UPGRADABLE;
        } else if(isInPageType(UpgradeCenterPageType_UP_TO_DATE)) {
            type = UpgradeCenterPageType_UP_TO_DATE;
        } else if(isInPageType(UpgradeCenterPageType_ERROR)) {
            type = UpgradeCenterPageType_ERROR;
        }
        return(type);
    }

    /**
     * The upgradable group covers ordinals 4 to 10 and 12 to 21, leaving out the SDK check state.
     * Passing UpgradeCenterPageType_NONE matches no case and always returns false.
     */
    public boolean isInPageType(UpgradePageType type) {
        UpgradeItemState state = (UpgradeItemState) properties.state;
        boolean enabled = false;
        switch(type) {
            case UpgradeCenterPageType_UPGRADABLE:
                enabled = (state == UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE ||
                        state == UpgradeCenterItemState_UPLOAD_FIRMWARE_DOWNLOAD ||
                        state == UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD ||
                        state == UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL ||
                        state == UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL ||
                        state == UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS ||
                        state == UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY ||
                        state == UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE ||
                        state == UpgradeCenterItemState_UPLOAD_SDK_DOWNLOAD ||
                        state == UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD ||
                        state == UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD ||
                        state == UpgradeCenterItemState_UPLOAD_SDK_UPLOAD ||
                        state == UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP ||
                        state == UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW_CHECK ||
                        state == UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW ||
                        state == UpgradeCenterItemState_UPLOAD_SDK_INSTALL ||
                        state == UpgradeCenterItemState_UPLOAD_SDK_VERIFY);
                break;
            case UpgradeCenterPageType_UP_TO_DATE:
                enabled = (state == UpgradeCenterItemState_UPGRADE_UP_TO_DATE);
                break;
            case UpgradeCenterPageType_ERROR:
                enabled = (state == UpgradeCenterItemState_UPGRADE_FAILURE_PRE_REQUEST ||
                        state == UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_PASSWORD_INCORRECT ||
                        state == UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_CONNECTION_TIMED_OUT ||
                        state == UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE ||
                        state == UpgradeCenterItemState_UPGRADE_FAILURE_SDK_UPGRADE ||
                        state == UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK);
                break;
        }
        return(enabled);
    }

    public String getSdkFileName() {
        return ((String) properties.get("SDK_FILE_NAME", true));
    }

    /**
     * A missing available version means no update. A missing current version means an update
     * whenever an available version exists. Otherwise only a compareVersions result of exactly 1
     * counts.
     */
    public boolean isSdkUpdateAvailable(String currentVersion) {
        String availableVersion = (String) properties.get("SDK_XML_VERSION", true);
        boolean output = availableVersion != null && (currentVersion == null || AppUtils.INSTANCE.compareVersions(availableVersion, currentVersion) == 1);
        return(output);
    }

    /**
     * The attempted flag is what lets getAddSubState tell INCORRECT_PASSWORD_TRIED from NOT_TRIED
     * after a password failure.
     */
    public void submitPassword(String value) {
        properties.put("ATTEMPTED_PASSWORD", Boolean.valueOf(true));
        properties.put("PASSWORD", value);
    }

    public String getSdkFilePath() {
        return ((String) properties.get("SDK_FILE_PATH", true));
    }

    public String getAddress() {
        return ((String) properties.get("ADDRESS", false));
    }

    /**
     * Quality comes from getCameraQuality, which is null for image sizes past the first two, and
     * the combined URL is built by SnapshotManager.
     */
    public String buildSnapshotUrl(ImageSize size) {
        String snapshotUrl = getSnapshotUrl();
        String quality = getCameraQuality(size);
        String url = SnapshotManager.getInstance().buildUrl(getId(), quality, snapshotUrl);
        return(url);
    }

    /**
     * Builds the local-IP API URL from the host name, camera type and camera token only for
     * ordinals 2, 9, 11 and 21 (IP lookup, reboot wait, SDK check, SDK verify); every other state
     * gives null.
     */
    public String buildLocalIpUrl(UpgradeItemState state) {
        String output = null;
        switch(state.ordinal()) {
            case 2:
            case 9:
            case 11:
            case 21:
                String type = getCameraType();
                String token = getCameraToken();
                output = String.format(SessionManager.instance.context.getString(api_url_camera_local_ip),
                        SessionManager.instance.context.getString(api_url_host_name), type, token);
                break;
        }
        return(output);
    }

    public String getCameraToken() {
        return ((String) properties.get("CAMERA_TOKEN", true));
    }

    public String getCameraType() {
        return ((String) properties.get("CAMERA_TYPE", true));
    }

    public String getSnapshotUrl() {
        return ((String) properties.get("CAMERA_SNAPSHOT_URL", false));
    }

    public String getUserName() {
        return ((String) properties.get("USER_NAME", true));
    }

    /**
     * Only the first two ImageSize constants return the stored quality; any other size gives null.
     */
    public String getCameraQuality(ImageSize size) {
        String output = null;
        switch(size.ordinal()) {
            case 0:
            case 1:
                output = (String) properties.get("CAMERA_QUALITY", false);
                break;
        }
        return(output);
    }

    public final boolean isPostUpgrade() {
        return((UpgradeItemState) properties.state == UpgradeCenterItemState_UPGRADE_POST_UPGRADE_PROCESS);
    }

    /**
     * Compares the stored password with the stored default. An item on the error page never counts
     * as having a default password, so getAddSubState then falls through to its state checks.
     */
    public boolean isDefaultPassword() {
        String password = getPassword();
        String defaultPassword = (String) properties.get("DEFAULT_PASSWORD", false);
        boolean enabled = (password.equals(defaultPassword));
        return(enabled && getPageType() != UpgradePageType.UpgradeCenterPageType_ERROR);
    }

    public String getMac() {
        return ((String) properties.get("MAC", true));
    }

    /**
     * Adds value on a new line and skips null values; output must not be null. For example, ""
     * with "a" gives "a", and "a" with "b" gives "a\nb".
     */
    public final String appendString(String output, String value) {
        if(value != null) {
            if(output.length() > 0) {
                output = StringUtils.concatStrings(output, "\n");
            }
            output = StringUtils.concatStrings(output, value);
        }
        return(output);
    }

    /**
     * Priority goes default password, then the password-incorrect, requires-upgrade and up-to-date
     * states, then the upgrading flag, then post-upgrade, else ERROR. NONE is never returned.
     */
    public UpgradeAddSubState getAddSubState() {
        UpgradeAddSubState output;
        if(isDefaultPassword()) {
            output = UpgradeAddSubState_DEFAULT_PASSWORD;
        } else {
            UpgradeItemState state = (UpgradeItemState) properties.state;
            if(state == UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_PASSWORD_INCORRECT) {
                // Set by submitPassword. Before any submission it is absent, so a wrong password
                // counts as not yet tried.
                Object attempted = properties.get("ATTEMPTED_PASSWORD", false);
                output = (attempted != null && ((Boolean) attempted).booleanValue())? UpgradeAddSubState_INCORRECT_PASSWORD_TRIED : UpgradeAddSubState_INCORRECT_PASSWORD_NOT_TRIED;
            } else if(state == UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE) {
                output = UpgradeAddSubState_ADDABLE_BUT_NEEDS_FIRMWARE_UPGRADE;
            } else if(state == UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE) {
                output = UpgradeAddSubState_ADDABLE_BUT_NEEDS_SDK_UPGRADE;
            } else if(state == UpgradeCenterItemState_UPGRADE_UP_TO_DATE) {
                output = UpgradeAddSubState_ADDABLE;
            } else {
                if(upgrading) {
                    output = UpgradeAddSubState_UPGRADING;
                } else if(isPostUpgrade()) {
                    output = UpgradeAddSubState_POST_UPGRADE;
                } else {
                    output = UpgradeAddSubState_ERROR;
                }
            }
        }
        return(output);
    }

    public String getFirmwareFilePath() {
        return ((String) properties.get("FIRMWARE_FILE_PATH", true));
    }

    /**
     * False when no XML version is stored. Otherwise any difference counts, including a null
     * version argument.
     */
    public boolean isFirmwareXmlChanged(String version) {
        String xmlVersion = (String) properties.get("FIRMWARE_XML_VERSION", true);
        return(xmlVersion != null)? !xmlVersion.equals(version) : false;
    }

    public abstract boolean isRebootable();

    public String getCameraName() {
        return ((String) properties.get("CAMERA_NAME", true));
    }

    /**
     * Casts the handler to AddCameraUpgradeItem, so it should only be called when the constructor
     * attached one; isInProgress guards it with the post-upgrade check.
     */
    public boolean isAddingCamera() {
        AddCameraState state = ((AddCameraUpgradeItem) postUpgradeHandler).state;
        return (state == AddCameraState.UpgradeCenterItemPostUpgrade_AddCamera_State_CONFIGURING_CAMERA) || state == AddCameraState.UpgradeCenterItemPostUpgrade_AddCamera_State_ADDING_CAMERA;
    }

    public abstract boolean isSdkReady();

    public abstract boolean isConnected();

    public abstract boolean isStarted();

    /**
     * Same localized title for every item, read through the session context.
     */
    public final String getSdkTitle() {
        return SessionManager.instance.context.getResources().getString(StringResources.UpgradeCenter_CameraPage_SDK_TITLE);
    }

    /**
     * Removes the cached image for the URL built from this size.
     */
    public void saveSnapshot(ImageSize size) {
        String url = buildSnapshotUrl(size);
        ImageCache.instance.evict(url);
    }

    /**
     * Returns the bitmap only if the cache calls onBitmapLoaded before loadFromCache returns; if
     * the load fails or completes later, the result is null.
     */
    public Bitmap loadSnapshot(ImageSize size) {
        BitmapHolder holder = new BitmapHolder();
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                holder.bitmap = bitmap;
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {}

            @Override
            public void onPrepareLoad(Drawable drawable) {}
        };
        String url = buildSnapshotUrl(size);
        ImageCache.instance.loadFromCache(url, 0, 0, target);
        return(holder.bitmap);
    }

    /**
     * Builds the field map for adding this camera, with keys taken from string resources. The
     * password is included as stored.
     */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> output = new HashMap<>();
        Resources resources = SessionManager.instance.context.getResources();
        output.put(resources.getString(json_field_camera_type), getCameraType());
        String manufacturer = (String) properties.get("MANUFACTURER", true);
        output.put(resources.getString(json_field_camera_manufacturer), manufacturer);
        String serialNumber = (String) properties.get("SERIAL_NUMBER", true);
        // The token field is filled with the serial number property, not with getCameraToken.
        output.put(resources.getString(json_field_camera_token), serialNumber);
        String macAddress = (String) properties.get("MAC", true);
        output.put(resources.getString(json_field_camera_mac), macAddress);
        String model = (String) properties.get("MODEL", true);
        output.put(resources.getString(json_field_camera_model), model);
        String userName = getUserName();
        output.put(resources.getString(json_field_camera_username), userName);
        String password = getPassword();
        output.put(resources.getString(json_field_camera_password), password);
        output.put(resources.getString(json_field_camera_name), getCameraName());

        // The fish-eye position and record mode are fixed values here, not read from the item's
        // properties.
        output.put(resources.getString(json_field_camera_capabilities_fish_eye_camera_position), resources.getString(json_field_camera_capabilities_fish_eye_camera_position_ground));

        output.put(resources.getString(json_field_record_mode), "CONTINUOUS");
        return(output);
    }

    /**
     * Returned by getAddSubState to steer the add-camera flow; NONE is never produced by that
     * method.
     */
    public enum UpgradeAddSubState {
        UpgradeAddSubState_NONE,
        UpgradeAddSubState_DEFAULT_PASSWORD,
        UpgradeAddSubState_INCORRECT_PASSWORD_NOT_TRIED,
        UpgradeAddSubState_INCORRECT_PASSWORD_TRIED,
        UpgradeAddSubState_ADDABLE_BUT_NEEDS_FIRMWARE_UPGRADE,
        UpgradeAddSubState_ADDABLE_BUT_NEEDS_SDK_UPGRADE,
        UpgradeAddSubState_ADDABLE,
        UpgradeAddSubState_UPGRADING,
        UpgradeAddSubState_POST_UPGRADE,
        UpgradeAddSubState_ERROR
    }

    /**
     * getPageType picks the first matching group; NONE covers states that belong to no group.
     */
    public enum UpgradePageType {
        UpgradeCenterPageType_NONE,
        UpgradeCenterPageType_UPGRADABLE,
        UpgradeCenterPageType_UP_TO_DATE,
        UpgradeCenterPageType_ERROR
    }

    /**
     * Order is relied on: getFailureState, getStateText and buildLocalIpUrl switch on ordinal, so
     * inserting or moving a constant changes which text, failure and URL each state gets.
     */
    public enum UpgradeItemState {
        UpgradeCenterItemState_NOT_DETERMINED,
        UpgradeCenterItemState_OBTAIN_XML_DATA,
        UpgradeCenterItemState_OBTAIN_IP_ADDRESS,

        UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK,
        UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE,
        UpgradeCenterItemState_UPLOAD_FIRMWARE_DOWNLOAD,
        UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD,
        UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL,
        UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL,
        UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS,
        UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY,

        UpgradeCenterItemState_UPLOAD_SDK_CHECK,
        UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE,
        UpgradeCenterItemState_UPLOAD_SDK_DOWNLOAD,
        UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD,
        UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD,
        UpgradeCenterItemState_UPLOAD_SDK_UPLOAD,
        UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP,
        UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW_CHECK,
        UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW,
        UpgradeCenterItemState_UPLOAD_SDK_INSTALL,
        UpgradeCenterItemState_UPLOAD_SDK_VERIFY,

        UpgradeCenterItemState_UPGRADE_UP_TO_DATE,
        UpgradeCenterItemState_UPGRADE_POST_UPGRADE_PROCESS,
        UpgradeCenterItemState_UPGRADE_FAILURE_PRE_REQUEST,
        UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_PASSWORD_INCORRECT,
        UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_CONNECTION_TIMED_OUT,
        UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE,
        UpgradeCenterItemState_UPGRADE_FAILURE_SDK_UPGRADE,
        UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK
    }
}
