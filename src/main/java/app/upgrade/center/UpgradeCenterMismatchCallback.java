/*
 * Visitor that passes the two stored strings to each visited listener's onFieldChanged and returns
 * the opposite of its answer, so a listener returning true yields false.
 */
package app.upgrade.center;

import app.ref.WeakList;

public class UpgradeCenterMismatchCallback implements WeakList.ElementVisitor {
    public final String firstValue;
    public final String secondValue;

    public UpgradeCenterMismatchCallback(UpgradeCenterManager upgradeCenterManager, String first, String second) {
        this.firstValue = first;
        this.secondValue = second;
    }

    @Override
    public boolean visit(Object obj, int i) {
        return !((UpgradeCenterManager.Listener) obj).onFieldChanged(this.firstValue, this.secondValue);
    }
}
