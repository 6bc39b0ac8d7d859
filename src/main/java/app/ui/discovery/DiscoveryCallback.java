package app.ui.discovery;

import app.camera.discovery.DiscoveryResult;
import app.camera.discovery.ProbeController;

/**
 * What a UDP discovery reports to the one who started it: how many replies so far, then the result.
 */
public interface DiscoveryCallback {
    void onProgress(ProbeController.ScanCommand command, Integer count);

    void onDiscoveryResult(DiscoveryResult result);
}
