/*
 * Marker type for a vendor handler's owner; UpgradeManager implements it, and handlers cast back
 * to that class.
 */
package app.upgrade.camera;

public interface UpgradeCallback {
}
