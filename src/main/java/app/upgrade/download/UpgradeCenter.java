/*
 * Describes an upgrade bundle and its file items. getDirectory builds the bundle's path under the
 * app's files directory as upgrade_center_2, then folder if set, then rootFolder, then subFolder
 * when requested and set. For example, folder null, rootFolder "cam" and subFolder "fw" with sub
 * true give <filesDir>/upgrade_center_2/cam/fw.
 */
package app.upgrade.download;

import app.camera.session.SessionManager;

import java.io.File;
import java.util.List;

public class UpgradeCenter {

    public String rootFolder;
    public String baseName;
    public String version;
    public List<UpgradeFileItem> items;
    public String folder;
    public String subFolder;
    public boolean active;

    public String getDirectory(boolean sub) {
        File parent = new File(SessionManager.context.getFilesDir(), "upgrade_center_2");
        if (folder != null) {
            parent = new File(parent, folder);
        }
        parent = new File(parent, rootFolder);
        if (sub == true && subFolder != null) {
            parent = new File(parent, subFolder);
        }
        return parent.getAbsolutePath();
    }

    public UpgradeCenter(String rootFolder, String baseName, String version, List<UpgradeFileItem> items, String folder, String subFolder, boolean active) {
        this.rootFolder = rootFolder;
        this.baseName = baseName;
        this.version = version;
        this.items = items;
        this.folder = folder;
        this.subFolder = subFolder;
        this.active = active;
    }

}
