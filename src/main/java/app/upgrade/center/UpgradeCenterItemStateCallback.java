/*
 * Visitor that calls each visited listener's onItemRefreshed with the stored item and false, then
 * returns true; the field named operation holds that item.
 */
package app.upgrade.center;

import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.ref.WeakList;

public class UpgradeCenterItemStateCallback implements WeakList.ElementVisitor {
    public final UpgradeCenterItem operation;

    public UpgradeCenterItemStateCallback(UpgradeCenterManager upgradeCenterManager, UpgradeCenterItem upgradeCenterItem) {
        this.operation = upgradeCenterItem;
    }

    @Override
    public boolean visit(Object obj, int i) {
        ((UpgradeCenterManager.Listener) obj).onItemRefreshed(this.operation, false);
        return true;
    }
}
