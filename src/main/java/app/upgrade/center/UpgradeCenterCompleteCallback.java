/*
 * Visitor that calls onRefresh2 on each listener it visits and returns true; the manager argument
 * is not kept.
 */
package app.upgrade.center;

import app.ref.WeakList;

public class UpgradeCenterCompleteCallback implements WeakList.ElementVisitor {
    public UpgradeCenterCompleteCallback(UpgradeCenterManager upgradeCenterManager) {
    }

    @Override
    public boolean visit(Object obj, int i) {
        ((UpgradeCenterManager.Listener) obj).onRefresh2();
        return true;
    }
}
