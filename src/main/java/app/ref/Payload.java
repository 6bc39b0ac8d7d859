package app.ref;

/**
 * Marker interface with no members, carried by PayloadWrapper.
 */
public interface Payload {
}
