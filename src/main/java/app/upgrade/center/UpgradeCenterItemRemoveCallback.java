/*
 * Visitor that hands the stored item list to each visited listener's onItemsAdded and returns
 * true; the manager argument is not kept.
 */
package app.upgrade.center;

import app.ref.WeakList;

public class UpgradeCenterItemRemoveCallback implements WeakList.ElementVisitor {
    public final UpgradeCenterManager.ItemList itemRef;

    public UpgradeCenterItemRemoveCallback(UpgradeCenterManager upgradeCenterManager, UpgradeCenterManager.ItemList itemList) {
        this.itemRef = itemList;
    }

    @Override
    public boolean visit(Object obj, int i) {
        ((UpgradeCenterManager.Listener) obj).onItemsAdded(this.itemRef);
        return true;
    }
}
