/*
 * Holds the result of a password strength check: the checked password, the extra user inputs, a
 * score, a success flag and a display message. Password and message must be non-null, while
 * userInputs is not checked and may be null.
 */
package app.dialog;

import app.net.NetworkResult;

import kotlin.jvm.internal.Intrinsics;

public final class PasswordStrengthResult extends NetworkResult {
    public final String password;
    public final String[] userInputs;
    public final int score;
    public final boolean success;
    public final String message;

    public PasswordStrengthResult(String password, String[] userInputs, int score, boolean success, String message) {
        Intrinsics.checkParameterIsNotNull(password, "password");
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.password = password;
        this.userInputs = userInputs;
        this.score = score;
        this.success = success;
        this.message = message;
    }
}
