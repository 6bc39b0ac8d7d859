package app.camera.tasks;

import com.fenvotor.android.model.user.User;

import app.net.NetworkResult;

/**
 * Container used by UserDataTask to hold information retrieved from the server describing a
 * user and their capabilities.
 */
public class UserDataResponse extends NetworkResult {
    public User user;   // Contains information describing a user account

    // Public Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Create a new instance of a UserDataResponse object
     */
    public UserDataResponse() {
        // Starting with a non-null User lets the parser call setters on it directly.
        this.user = new User(); // start with a clean User object
    }
}
