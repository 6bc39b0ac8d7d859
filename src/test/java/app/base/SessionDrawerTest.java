/*
 * Builds drawer screens against a cloud rule whose token set and upgrade flag decide how each
 * session is answered. Every test goes through signedIn, which waits for the session manager to go
 * idle, stores a token, builds the screen and refreshes. It then waits until a new users request
 * is logged or the token has been cleared. Request counts taken before an action serve as marks,
 * so each wait reacts only to requests sent after that action.
 */
package app.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import app.AppTestRunner;
import app.Screens;
import app.camera.session.SessionManager;
import app.ids.StringResources;
import app.log.AppLogger;
import cloud.CloudStandIn;
import com.fenvotor.android.controller.activity.about.AboutActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 7 and 8 on a drawer screen: sign out (also forced by a 401 or 426 answer) and refresh the account. */
@RunWith(AppTestRunner.class)
public class SessionDrawerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final Screens.Cloud cloud = new Screens.Cloud();

    /** A drawer screen after a sign-in with the given token, once the account is asked for (or the session refused). */
    private <T extends BaseDrawerActivity> ActivityController<T> signedIn(Class<T> screen, String token) {
        Screens.await(() -> !SessionManager.instance.isBusy()); // the start's loads, before any sign-in
        AppLogger.setToken(context, token);
        // Counting users requests before the screen starts lets the wait below tell this sign-in's
        // request from earlier ones.
        long mark = usersLoads();
        ActivityController<T> cameras = Robolectric.buildActivity(screen).setup();
        SessionManager.instance.refreshAll();
        // a refused token may end the session on the screen's own first load, before the account is asked for
        Screens.await(() -> usersLoads() > mark || AppLogger.getAuthToken(context) == null);
        return cameras;
    }

    private long usersLoads() {
        return loads("GET /api/users/");
    }

    /**
     * Matches on a method-and-path prefix, so query strings or ids after the prefix still count.
     */
    private long loads(String request) {
        return cloud.stand.requests.stream().filter(r -> r.startsWith(request)).count();
    }

    private static void tapMenu(BaseDrawerActivity activity, BaseDrawerActivity.SideMenuCellType type) {
        // The row's list position is passed as both position and id, and the view argument is
        // null.
        int row = activity.menuCells.indexOfType(type);
        activity.navList.performItemClick(null, row, row);
    }

    private void assertSignedOut(BaseDrawerActivity cameras, boolean forced) {
        Intent next = Screens.next(cameras);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The extra's default is the opposite of the expected value, so a missing extra fails the
        // check for both a forced and a chosen sign-out.
        assertEquals(forced, next.getBooleanExtra(context.getString(StringResources.key_show_message), !forced));
        assertNull(AppLogger.getAuthToken(context));
    }

    @Test
    public void signOutFromTheDrawer() {
        cloud.stand.tokens.add("t");
        CamerasActivity cameras = signedIn(CamerasActivity.class, "t").get();
        tapMenu(cameras, BaseDrawerActivity.SideMenuCellType.SideMenuCellType_Signout);

        assertSignedOut(cameras, false);
        Screens.await(() -> !cloud.stand.tokens.contains("t"));   // the service ended the session too
    }

    /** Only the screens whose fragments follow the session model (About, Settings...) hear a refused session. */
    @Test
    public void refusedSessionOrUpgradeRequiredSignsOutWithAMessage() {
        // This token is not in the cloud's token set, so the session is refused and signedIn
        // returns once the token has been cleared.
        ActivityController<AboutActivity> about = signedIn(AboutActivity.class, "unknown");
        assertSignedOut(about.get(), true);
        // The About screen is torn down before Welcome is built with the show-message extra, which
        // should make Welcome show the forced-logout dialog.
        about.pause().stop().destroy();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(context, WelcomeActivity.class).putExtra(context.getString(StringResources.key_show_message), true)).setup().get();
        assertTrue(Screens.dialogText().contains(welcome.getString(StringResources.forced_logout_message)));

        cloud.stand.tokens.add("t");
        // The token is now known, but the cloud answers that an upgrade is required, which must
        // force a sign-out too.
        cloud.stand.upgradeRequired = true;
        assertSignedOut(signedIn(AboutActivity.class, "t").get(), true);
    }

    /** The camera list, the screen the app lands on, hears a 401 or 426 on its reload too. */
    @Test
    public void cameraListReloadRefusedOrUpgradeRequiredSignsOut() {
        // Runs once with the token removed and once with the upgrade flag set. Each pass re-adds
        // the token and clears the flag first, so that the sign-in itself succeeds.
        for (boolean upgrade : new boolean[] {false, true}) {
            cloud.stand.tokens.add("t");
            cloud.stand.upgradeRequired = false;
            ActivityController<CamerasActivity> controller = signedIn(CamerasActivity.class, "t");
            CamerasActivity cameras = controller.get();
            // The camera list's own first loads must finish first, or they could be mistaken for
            // the reload below.
            Screens.await(() -> !SessionManager.instance.isBusy());

            if (upgrade) cloud.stand.upgradeRequired = true;
            else cloud.stand.tokens.remove("t");
            long mark = loads("GET /api/cameras/");
            cameras.loadCameras();
            Screens.await(() -> loads("GET /api/cameras/") > mark);
            assertSignedOut(cameras, true);
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void drawerRefreshReturnToForegroundAndRetryReloadTheAccount() {
        cloud.stand.tokens.add("t");
        ActivityController<CamerasActivity> controller = signedIn(CamerasActivity.class, "t");
        CamerasActivity cameras = controller.get();
        // Waiting for userRefreshed to clear before taking the next mark keeps the sign-in's
        // reload from being counted as the drawer's.
        Screens.await(() -> !SessionManager.instance.userRefreshed);

        long before = usersLoads();
        tapMenu(cameras, BaseDrawerActivity.SideMenuCellType.SideMenuCellType_Refresh);
        Screens.await(() -> usersLoads() > before && !SessionManager.instance.userRefreshed);

        long beforeForeground = usersLoads();
        controller.pause();
        // Losing window focus between pause and stop, then restarting, acts out leaving the app
        // and coming back to the foreground.
        cameras.onWindowFocusChanged(false);
        controller.stop().restart().start().resume();
        Screens.await(() -> usersLoads() > beforeForeground && !SessionManager.instance.userRefreshed);

        long beforeRetry = usersLoads();
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the connectivity broadcast should bring up the connection
        // dialog. The network is restored before the positive button is pressed, so the retry can
        // reach the cloud.
        shadowOf(network).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.await(() -> cameras.connectionDialog != null && cameras.connectionDialog.isShowing());
        shadowOf(network).setActiveNetworkInfo(online);
        cameras.connectionDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.await(() -> usersLoads() > beforeRetry);
        assertFalse(cameras.isFinishing());
    }
}
