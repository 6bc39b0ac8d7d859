/*
 * Visitor that sends the stored item and string to each visited listener's onItemMessage and
 * returns true; the field named operation holds the item, and the manager argument is not stored.
 */
package app.upgrade.center;

import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.ref.WeakList;

public class UpgradeCenterStatusCallback implements WeakList.ElementVisitor {
    public final UpgradeCenterItem operation;
    public final String value;

    public UpgradeCenterStatusCallback(UpgradeCenterManager upgradeCenterManager, UpgradeCenterItem upgradeCenterItem, String value) {
        this.operation = upgradeCenterItem;
        this.value = value;
    }

    @Override
    public boolean visit(Object obj, int i) {
        ((UpgradeCenterManager.Listener) obj).onItemMessage(this.operation, this.value);
        return true;
    }
}
