/*
 * Names one file of an upgrade bundle. getFilePath appends folder, then subFolder if set, to the
 * bundle's directory taken without its own subfolder, so the bundle's subFolder never appears in
 * the path.
 */
package app.upgrade.download;

import java.io.File;
import java.util.List;

public class UpgradeFileItem {

    public UpgradeCenter center;
    public String folder;
    public String name;
    public String url;
    public List<String> files;
    public String subFolder;
    public boolean forced;

    public UpgradeFileItem(UpgradeCenter center, String folder, String name, String url, List<String> files, String version, String subfolder, boolean forced) {
        this.center = center;
        this.folder = folder;
        this.name = name;
        this.url = url;
        this.files = files;
        this.subFolder = subfolder;
        this.forced = forced;
    }

    public String getFilePath() {
        File parent = new File(new File(center.getDirectory(false)), folder);
        if (subFolder != null) parent = new File(parent, subFolder);
        return parent.getAbsolutePath();
    }

}
