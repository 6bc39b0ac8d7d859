/*
 * Upgrade task that turns each camera from logTaskInfo into an UpgradeCenterItem and queues it for
 * IP lookup. For every camera it fills an ItemData with identity and login values. When
 * findFirmware finds a file for the camera's token, it also adds firmware and SDK names, paths and
 * URLs. Each item is queued with enqueueStep in the OBTAIN_IP_ADDRESS state, and the task removes
 * itself from its UpgradeManager owner when no job is pending afterwards, or when there were no
 * cameras.
 */
package app.upgrade.camera;

import app.camera.add.Camera2;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.upgrade.download.UpgradeFileItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class UnidenUpgradeCenterTask extends UpgradeManager.VendorHandler {

    public UnidenUpgradeCenterTask(UpgradeCallback cb, String name) {
        super(cb, name);
    }

    @Override
    public String getProtocolName() {
        return "UNIDEN_UPGRADE_CENTER";
    }

    @Override
    public void start() {
        List<Camera2> cameras = logTaskInfo();
        List<UpgradeCenterItem> items = new ArrayList<>();

        for (Camera2 camera: cameras) {
            UpgradeManager.ItemData data = new UpgradeManager.ItemData();

            data.state = UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_NOT_DETERMINED;
            data.put("ID", camera.getHash());
            data.put("CAMERA_TYPE", camera.getType());
            data.put("CAMERA_TOKEN", camera.getToken());
            data.put("MODEL", camera.getModel());
            data.put("USER_NAME", camera.getUsername());
            data.put("PASSWORD", camera.getPassword());
            data.put("MODEL", camera.getModel());
            data.put("CAMERA_NAME", camera.getName());
            data.put("CAMERA_QUALITY", camera.getQuality());
            data.put("CAMERA_LABELS", camera.getLabels());

            // The token is read back from data after the puts; with no firmware match, the
            // firmware and SDK keys stay unset.
            String cameraToken = (String) data.get("CAMERA_TOKEN", true);
            UpgradeFileItem fileItem = findFirmware(cameraToken);

            if (fileItem != null) {
                data.put("FIRMWARE_XML_VERSION", fileItem.name);
                data.put("FIRMWARE_FILE_PATH", fileItem.getFilePath());
                data.put("FIRMWARE_FILE_NAME", fileItem.subFolder);
                data.put("FIRMWARE_FILE_URL", fileItem.url);
                data.put("SDK_XML_VERSION", fileItem.center.baseName);
                data.put("SDK_FILE_PATH", fileItem.center.getDirectory(true));
                data.put("SDK_FILE_NAME", fileItem.center.subFolder);
                data.put("SDK_FILE_URL", fileItem.center.version);
                // True only when both the file's forced flag and its center's active flag are set.
                data.put("SUPPORTS_MD", fileItem.forced && fileItem.center.active);
            }

            items.add(UpgradeCenterItem.create(data, false));
        }

        if (items.size() > 0) {
            for (UpgradeCenterItem item: items) {
                enqueueStep(item, UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_OBTAIN_IP_ADDRESS,
                        UpgradeCenterItem.UpgradeTarget.NONE, false);
            }

            // Checked after every item is queued: with no pending job left the task is removed
            // with true, while an empty camera list removes it with false.
            if (pendingJobs.size() <= 0) {
                ((UpgradeManager)owner).removeTask(this, true);
            }
        }

        else {
            ((UpgradeManager)owner).removeTask(this, false);
        }
    }

    @Override
    public void dispatch(UpgradeCenterItem item) {

    }

    @Override
    public boolean matches(String source, String regex) {
        // find() matches the regex anywhere in the source rather than the whole string; a null
        // source gives false, and the pattern is compiled on each call.
        return source != null && Pattern.compile(regex).matcher(source).find();
    }
}
