/*
 * Interprets JSON replies from a camera at each upgrade step and supplies the URL and HTTP method
 * for each step. Every parsing method runs the body through AppUtils.INSTANCE.parseResponse and
 * swallows any exception, so a malformed or unexpected reply yields the default: false, null or
 * FAILURE. checkFile records the camera's local address in the shared properties map.
 * buildLocalIpUrl and getHttpMethod switch on state ordinals, so both depend on the declaration
 * order of UpgradeItemState. Most capability queries return fixed answers.
 */
package app.device.hanwha.upgrade;

import app.camera.session.SessionManager;
import app.device.info.DeviceFlags;
import app.ids.StringResources;
import app.log.AppLogger;
import app.net.ResultCode;
import app.ref.AppUtils;
import app.upgrade.camera.UpgradeManager;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import okhttp3.Response;

public class HikUpgradeHandler extends UpgradeCenterItem {

    @Override
    public boolean isCommandSucceeded(String response) {
        // True only when ResponseStatus.statusString is exactly "OK"; a missing key or an
        // unparsable body throws, and the result stays false.
        boolean result = false;
        try {
            org.json.JSONObject data = AppUtils.INSTANCE.parseResponse(response);
            result = data.getJSONObject("ResponseStatus").getString("statusString").equals("OK");
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public boolean checkFile(String response, UpgradeTarget type) {
        boolean result = false;
        try {
            org.json.JSONObject data = AppUtils.INSTANCE.parseResponse(response);
            // The camera's localIpAddress is kept under "ADDRESS" in the inherited properties map;
            // the result is true only when that key was present.
            properties.put("ADDRESS", data.getString("localIpAddress"));
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public boolean supports(UpgradeTarget type) {
        // Every upgrade target is accepted.
        return true;
    }

    @Override
    public String getFirmwareVersion(String response) {
        String result = null;
        try {
            org.json.JSONObject data = AppUtils.INSTANCE.parseResponse(response);
            // Handles both a reply wrapped in DeviceInfo and a bare object carrying the fields
            // directly.
            if (data.has("DeviceInfo")) {
                data = data.getJSONObject("DeviceInfo");
            }
            result = data.getString("firmwareVersion");
            // If firmwareReleasedDate is absent, getString throws and the catch returns
            // firmwareVersion alone, because result is already set; with both present, version "A"
            // and date "B" give "A_B".
            String date = data.getString("firmwareReleasedDate");
            if (date != null) {
                result = String.format("%s_%s", result, date);
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public String buildLocalIpUrl(UpgradeItemState state) {
        // states are matched by their position in UpgradeItemState
        switch(state.ordinal()) {
            case 3:
            case 10:
                // Each case formats a URL template from the string resources with getAddress();
                // several ordinals share one template, such as 3 and 10 for device info.
                return String.format(SessionManager.context.getString(StringResources.HIK_VISION_DEVICE_INFO), getAddress());
            case 6:
                return String.format(SessionManager.context.getString(StringResources.HIK_UPLOAD_FIRMWARE), getAddress());
            case 7:
            case 20:
                return String.format(SessionManager.context.getString(StringResources.HIK_FIRMWARE_UPGRADE_STATUS), getAddress());
            case 8:
                return String.format(SessionManager.context.getString(StringResources.HIK_REBOOT_CAMERA), getAddress());
            case 14:
            case 19:
            case 29:
                return String.format(SessionManager.context.getString(StringResources.HIK_START_SDK), getAddress());
            case 15:
                return String.format(SessionManager.context.getString(StringResources.HIK_STOP_SDK), getAddress());
            case 16:
                return String.format(SessionManager.context.getString(StringResources.HIK_UPLOAD_SDK), getAddress());
            default:
                // States not listed take the base class URL.
                return super.buildLocalIpUrl(state);
        }
    }

    public HikUpgradeHandler(UpgradeManager.ItemData data, boolean online) {
        super(data, online);
    }

    @Override
    public boolean canInstall(UpgradeTarget type) {
        return false;
    }

    @Override
    public String getHttpMethod(UpgradeItemState state) {
        // states are matched by their position in UpgradeItemState
        switch(state.ordinal()) {
            // PUT is used for the firmware upload (6), reboot (8), SDK stop (15), SDK upload (16)
            // and two start-SDK states (19, 29); ordinal 14 shares the start-SDK URL but is sent
            // as GET.
            case 6:
            case 8:
            case 15:
            case 16:
            case 19:
            case 29:
                return "PUT";
            default:
                return "GET";
        }
    }

    @Override
    public void updateState(HttpRequestBase request, UpgradeItemState state) {
    }

    @Override
    public DeviceFlags getCameraInfo(String response) {
        return null;
    }

    @Override
    public boolean isSdkReady() {
        return false;
    }

    @Override
    public boolean isCameraReady(String response) {
        return true;
    }

    @Override
    public String getSerialNumber(String response) {
        return null;
    }

    @Override
    public boolean isRebootable() {
        return false;
    }

    @Override
    public boolean canReboot(UpgradeTarget type) {
        // Rebooting is allowed for any target, while isRebootable above reports false.
        return true;
    }

    @Override
    public boolean isCameraRebooting(String response) {
        boolean result = false;
        try {
            org.json.JSONObject data = AppUtils.INSTANCE.parseResponse(response);
            // Same check as isCommandSucceeded: an "OK" status is read as the reboot having been
            // accepted.
            result = data.getJSONObject("ResponseStatus").getString("statusString").equals("OK");
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public boolean canUpload(UpgradeTarget type) {
        // Only SDK files are uploaded, and only firmware is downloadable.
        return type == UpgradeTarget.SDK;
    }

    @Override
    public String getFirmwareName(String response) {
        String result = null;
        try {
            org.json.JSONObject data = AppUtils.INSTANCE.parseResponse(response);
            // The firmware name is the upgrade_data field; it is null when that field is missing.
            result = data.getString("upgrade_data");
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public boolean isDownloadable(UpgradeTarget type) {
        return type == UpgradeTarget.FIRMWARE;
    }

    @Override
    public int getStateProgress(UpgradeItemState state) {
        // Reports 90 only while waiting for the firmware install to succeed after reboot, and 1
        // for every other state.
        return state == UpgradeItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS ? 90 : 1;
    }

    @Override
    public boolean isStarted() {
        return true;
    }

    @Override
    public String getHttpMethod(UpgradeOperationTask task) {
        return null;
    }

    @Override
    public Object runTask(UpgradeOperationTask task, String file) {
        return null;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean canConnect(UpgradeTarget type) {
        return false;
    }

    @Override
    public String getAlias(String response) {
        return null;
    }

    @Override
    public boolean hasFile(UpgradeTarget type) {
        return false;
    }

    @Override
    public boolean canVerify(UpgradeTarget type) {
        return false;
    }

    @Override
    public ResultCode sendRequest(UpgradeTarget type, Response response, String body) {
        ResultCode result = ResultCode.FAILURE;
        try {
            org.json.JSONObject data = AppUtils.INSTANCE.parseResponse(body);
            // statusCode arrives as a string; a non-numeric value throws NumberFormatException and
            // leaves FAILURE.
            int code = Integer.parseInt(data.getJSONObject("ResponseStatus").getString("statusCode"));
            // The success code depends on the target: firmware needs 7 and SDK needs 1, so a
            // firmware reply with code 1 is a FAILURE.
            if (type == UpgradeTarget.FIRMWARE && code == 7 || type == UpgradeTarget.SDK && code == 1) {
                result = ResultCode.SUCCESS;
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public boolean checkFileVersion(String s, UpgradeTarget type) {
        boolean result = false;
        try {
            org.json.JSONObject data = AppUtils.INSTANCE.parseResponse(s);
            // Reports whether upgradeStatus.upgrading is true; unlike the other parsers, a failure
            // here is logged under DEBUG_LOG.
            result = data.getJSONObject("upgradeStatus").getBoolean("upgrading");
        } catch (Exception e) {
            AppLogger.log("DEBUG_LOG", e.getMessage());
        }
        return result;
    }

    @Override
    public String getRequestBody(UpgradeOperationTask task, Object data) {
        return null;
    }

}
