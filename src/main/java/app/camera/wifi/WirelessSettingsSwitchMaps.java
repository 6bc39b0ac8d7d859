/*
 * Declares an empty package-private final class with no members.
 */
package app.camera.wifi;

final class WirelessSettingsSwitchMaps {
}
