/*
 * Receives a password strength check's failure, or its result along with where it came from.
 */
package app.dialog;

public interface PasswordStrengthListener {
    void onFailed();

    void onResult(PasswordStrengthResult passwordStrengthResult, boolean fromTask);
}
