package app.upgrade.download;

/**
 * Told how far an upload's body has been written, as a percentage.
 */
public interface TransferCallback {
    void updateProgress(int percent);
}
