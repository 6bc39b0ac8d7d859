/*
 * Picks where an overlay frame sits: the anchor's top, or its bottom by default.
 */
package app.playback.overlay;

public enum OverlayAnchor {
    DEFAULT,
    TOP
}
