/*
 * Abstract base for upgrade-center operations, holding a weak reference to its item and an
 * AuthHandler, an interface declaring no methods, which starts null.
 */
package app.device.hanwha.upgrade;

import java.lang.ref.WeakReference;

public abstract class UpgradeCenterOperation {
    public AuthHandler authHandler = null;
    public WeakReference<UpgradeCenterItem> itemRef;

    public interface AuthHandler {
    }

    public UpgradeCenterOperation(UpgradeCenterItem upgradeCenterItem) {
        this.itemRef = new WeakReference<>(upgradeCenterItem);
    }
}
