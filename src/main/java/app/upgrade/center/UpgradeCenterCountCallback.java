/*
 * Visitor that passes the stored count to each visited listener's onProgress and returns true; the
 * manager argument is not kept.
 */
package app.upgrade.center;

import app.ref.WeakList;

public class UpgradeCenterCountCallback implements WeakList.ElementVisitor {
    public final int count;

    public UpgradeCenterCountCallback(UpgradeCenterManager upgradeCenterManager, int i) {
        this.count = i;
    }

    @Override
    public boolean visit(Object obj, int i) {
        ((UpgradeCenterManager.Listener) obj).onProgress(this.count);
        return true;
    }
}
