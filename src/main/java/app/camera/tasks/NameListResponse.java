package app.camera.tasks;

import java.util.List;

import app.net.NetworkResult;

/**
 * Network result holding a list of names retrieved from the server.
 */
public class NameListResponse extends NetworkResult {
    /**
     * Left null by the constructor, so callers must handle a response whose names were never set.
     */
    public List<String> names;             // List of names, null until set

    // Public Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Create a new instance of a NameListResponse object
     */
    public NameListResponse() {
        this.names = null;
    }
}
