package app.camera.mosaic;

/**
 * Marker interface with no members.
 */
public interface Selectable {
}
