package app.ref;

/**
 * What runs when the animation that carries it (through PayloadWrapper) ends.
 */
public interface Payload {
    void onEnd();
}
