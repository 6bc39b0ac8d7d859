package app.ref;

import java.util.List;

/**
 * Receives the chunks of a streamed response as they arrive.
 */
public interface DataListener {
    void onData(List<String> data);
}
