package com.fenvotor.android.controller.activity.welcome;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import app.AppTestRunner;
import app.Screens;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.log.AppLogger;
import app.net.ResultCode;
import cloud.CloudStandIn;
import cloud.CoreEndpoints;
import com.fenvotor.android.R;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 6 from the welcome screen: sign in, sign up, reset a password, get a username reminder. */
@RunWith(AppTestRunner.class)
public class WelcomeScreensTest {
    @Rule
    public final Screens.Cloud cloud = new Screens.Cloud();

    private Map<String, String> mail() {
        return ((CoreEndpoints) cloud.stand.endpoints.stream().filter(e -> e instanceof CoreEndpoints).findFirst().get()).mail;
    }

    /** Taps the button and opens the screen it starts. */
    private <T extends Activity> T tap(Activity from, int button, Class<T> expected) {
        // Clicks, then checks that the started intent names the expected activity before building
        // that activity from the same intent, so its extras reach the new screen.
        from.findViewById(button).performClick();
        Intent next = Screens.next(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private <T extends Activity> T fromWelcome(int button, Class<T> expected) {
        return tap(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), button, expected);
    }

    /**
     * Takes id and text in pairs, types all of them and only then clicks submit; an odd argument
     * count throws on the missing text.
     */
    private static void fill(Activity screen, int submit, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) Screens.type(screen, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
        screen.findViewById(submit).performClick();
    }

    private void awaitDialog(String text) {
        // Matches by substring, so extra text in the dialog does not fail the wait.
        Screens.await(() -> Screens.dialogText().contains(text));
    }

    @Test
    public void signInWithTheRightPasswordOpensTheCamerasAndAWrongOneIsRefused() {
        LoginActivity login = fromWelcome(ViewIds.sign_in_button, LoginActivity.class);
        // The username typed here stays in its field for the second attempt below.
        fill(login, ViewIds.sign_in_button, ViewIds.login_username, CloudStandIn.USERNAME, ViewIds.login_password, "wrong");
        awaitDialog(ResultCode.LOGIN_INVALID.toLocalizedString(login));
        // A refused sign-in stores no auth token.
        assertNull(AppLogger.getAuthToken(login));

        // Only the password is retyped; submitting a correct one moves straight to the cameras
        // screen.
        fill(login, ViewIds.sign_in_button, ViewIds.login_password, CloudStandIn.PASSWORD);
        assertEquals(CamerasActivity.class.getName(), Screens.next(login).getComponent().getClassName());
        assertTrue(cloud.stand.tokens.contains(AppLogger.getAuthToken(login)));
    }

    private UserRegistrationActivity register(String username, String password) {
        UserRegistrationActivity screen = fromWelcome(ViewIds.sign_up_button, UserRegistrationActivity.class);
        fill(screen, ViewIds.register_button, ViewIds.user_registration_name, "New User", ViewIds.user_registration_username, username,
                ViewIds.user_registration_password, password, ViewIds.user_registration_password2, password,
                ViewIds.user_registration_email, "new@localhost", ViewIds.user_registration_email2, "new@localhost");
        // The terms dialog is accepted only if one is showing; register also serves the
        // empty-field case, where the form is refused before any dialog.
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        if (terms != null && terms.isShowing()) terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return screen;
    }

    @Test
    public void signUpCreatesTheAccount() {
        UserRegistrationActivity screen = register("newuser", "Strong-Pass1");
        awaitDialog(screen.getString(R.string.user_registration_success));
        assertEquals("Strong-Pass1", cloud.stand.accounts.get("newuser"));
    }

    @Test
    public void signUpRefusesATakenUsernameAWeakPasswordAndAnEmptyField() {
        UserRegistrationActivity taken = register(CloudStandIn.USERNAME, "Strong-Pass1");
        awaitDialog(ResultCode.USER_REGISTRATION_USERNAME_IN_USE.toLocalizedString(taken));
        UserRegistrationActivity weak = register("newuser", "password");
        awaitDialog(ResultCode.WEAK_PASSWORD.toLocalizedString(weak));
        // Neither refused attempt created an account, including the weak one that asked for
        // "newuser".
        assertFalse(cloud.stand.accounts.containsKey("newuser"));

        // The request count taken before the empty-username attempt must be unchanged after it, so
        // that case is refused on the device.
        int sent = cloud.stand.requests.size();
        UserRegistrationActivity empty = register("", "Strong-Pass1");
        assertEquals(empty.getString(StringResources.error_field_required), empty.usernameInput.getError().toString());
        assertEquals(sent, cloud.stand.requests.size());
    }

    /** Stages 1 and 2 of a reset: the code mailed to the address, then confirmed with the username. */
    private PasswordResetActivity resetToStageThree() {
        LoginActivity login = fromWelcome(ViewIds.sign_in_button, LoginActivity.class);
        PasswordResetActivity reset = tap(login, ViewIds.forgot_password_button, PasswordResetActivity.class);
        fill(reset, ViewIds.password_reset_submit_button, ViewIds.password_reset_email_input, "demo@example.com");
        Screens.await(() -> reset.stage == 2);
        // The code is cut from the mailed text by removing every non-digit; for example "Code:
        // 123456" gives "123456".
        fill(reset, ViewIds.password_reset_submit_button, ViewIds.password_reset_confirm_username_input, CloudStandIn.USERNAME,
                ViewIds.password_reset_confirm_verification_code_input, mail().get("demo@example.com").replaceAll("\\D", ""));
        Screens.await(() -> reset.stage == 3);
        return reset;
    }

    /** Types the new password, waits for the strength meter's score of it, confirms and sends it. */
    private static void setPassword(PasswordResetActivity reset, String password) {
        Screens.type(reset, ViewIds.password_reset_set_password_input, password);
        // Waits until the meter's latest result is for this exact password, so a score of earlier
        // input is never the one read.
        Screens.await(() -> reset.passwordStrength.getLatestResult() != null && password.equals(reset.passwordStrength.getLatestResult().password));
        fill(reset, ViewIds.password_reset_submit_button, ViewIds.password_reset_set_confirm_password_input, password);
    }

    @Test
    public void resetPasswordInThreeStages() {
        PasswordResetActivity reset = resetToStageThree();
        setPassword(reset, "New-Passw0rd");

        assertEquals(LoginActivity.class.getName(), Screens.next(reset).getComponent().getClassName());
        assertEquals(reset.getString(StringResources.password_reset_set_complete), ShadowToast.getTextOfLatestToast());
        assertEquals("New-Passw0rd", cloud.stand.accounts.get(CloudStandIn.USERNAME));
        // The meter scores this password 4, the top score seen in these tests.
        assertEquals(4, reset.passwordStrength.getLatestResult().score);
    }

    @Test
    public void resetRefusesAWeakPasswordAndAnUnknownEmail() {
        PasswordResetActivity reset = resetToStageThree();
        setPassword(reset, "password1");
        awaitDialog(ResultCode.WEAK_PASSWORD.toLocalizedString(reset));
        assertEquals(1, reset.passwordStrength.getLatestResult().score);
        assertEquals(CloudStandIn.PASSWORD, cloud.stand.accounts.get(CloudStandIn.USERNAME));

        // A separate reset flow is started from the welcome screen for the unknown address.
        PasswordResetActivity unknown = tap(fromWelcome(ViewIds.sign_in_button, LoginActivity.class), ViewIds.forgot_password_button, PasswordResetActivity.class);
        fill(unknown, ViewIds.password_reset_submit_button, ViewIds.password_reset_email_input, "nobody@example.com");
        awaitDialog(unknown.getString(StringResources.username_recovery_not_registered));
        // An unknown address keeps the reset at stage 1.
        assertEquals(1, unknown.stage);
    }

    @Test
    public void usernameReminderIsMailedAndAnUnknownEmailRefused() {
        LoginActivity login = fromWelcome(ViewIds.sign_in_button, LoginActivity.class);
        UsernameRecoveryActivity screen = tap(login, ViewIds.forgot_username_button, UsernameRecoveryActivity.class);
        fill(screen, ViewIds.username_recovery_submit_button, ViewIds.username_recovery_input, "nobody@localhost");
        awaitDialog(screen.getString(StringResources.username_recovery_not_registered));
        // Nothing is mailed for an unknown address.
        assertTrue(mail().isEmpty());

        fill(screen, ViewIds.username_recovery_submit_button, ViewIds.username_recovery_input, "demo@example.com");
        awaitDialog(screen.getString(StringResources.username_recovery_sent_message));
        // The reminder mails the account's username to the given address.
        assertEquals("Your username: demo", mail().get("demo@example.com"));
    }
}
