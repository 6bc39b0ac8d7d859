package app.ref;

/**
 * An exception for errors that occur inside the application.
 */
public class AppException extends Exception {

    /**
     * Instantiate an application exception
     * @param message Message describing the problem.
     */
    public AppException(String message) {
        super(message);
    }
}
