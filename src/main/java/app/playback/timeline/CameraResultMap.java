/*
 * Declares an empty class whose only shown use is as a CameraState constructor parameter type.
 */
package app.playback.timeline;

public class CameraResultMap {
}
