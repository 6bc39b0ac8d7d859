/*
 * Network result that carries a camera list, created empty on construction.
 */
package app.camera.task;

import app.camera.add.CameraList;
import app.net.NetworkResult;

public class StorageInfoResult extends NetworkResult {
    public CameraList info = new CameraList();

    public CameraList getInfo() { return this.info; }
}
