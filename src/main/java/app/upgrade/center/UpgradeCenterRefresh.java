package app.upgrade.center;

/**
 * Posted to the upgrade center's worker when the last vendor handler has finished its pass:
 * tells every listener that the refresh is complete.
 */
public class UpgradeCenterRefresh implements Runnable {
    public final UpgradeCenterManager manager;

    public UpgradeCenterRefresh(UpgradeCenterManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.listeners.visitElements(new UpgradeCenterCompleteCallback(this.manager));
    }
}
