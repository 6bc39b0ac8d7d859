package app.onvif.discovery.scan;

/**
 * Collects the WS-Discovery replies for one probe off the calling thread.
 */
public class ReceiverThread extends Thread {

    public final OnvifScanner scanner;

    public ReceiverThread(OnvifScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        OnvifScanner.run(scanner);
    }
}
