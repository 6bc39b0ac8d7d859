package app.playback.timeline;

/**
 * Marker interface for timeline state objects.
 */
public interface TimelineStateContract {
}
