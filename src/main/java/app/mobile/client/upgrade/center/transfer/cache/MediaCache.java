package app.mobile.client.upgrade.center.transfer.cache;

import java.util.HashMap;

/**
 * The upgrade center's transfer cache: one loader per file key. Stopping the upgrade center stops
 * every loader and marks the cache inactive.
 */
public class MediaCache {
    public HashMap<String, Loader> loaders = new HashMap<>();
    public boolean active = true;

    public static class Loader {
        public volatile boolean stopped = false;

        public void stop() {
            this.stopped = true;
        }
    }
}
