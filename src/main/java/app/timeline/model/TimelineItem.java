/*
 * Marker interface with no methods; implementers need to provide nothing.
 */
package app.timeline.model;

public interface TimelineItem {
}
