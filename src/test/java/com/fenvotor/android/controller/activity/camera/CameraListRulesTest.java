package com.fenvotor.android.controller.activity.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.ScreenSteps;
import app.AppTestRunner;
import app.camera.settings.CamerasFragment;
import app.camera.snapshot.SnapshotManager;
import app.camera.add.Camera2;
import app.ids.StringResources;
import app.ids.ViewIds;
import cloud.CloudStandIn;
import cloud.ListEndpoints;

import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter;
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter.CameraGridLayoutManager.LayoutMode;

import com.fenvotor.android.controller.activity.settings.CameraGroupListActivity;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules job 9 rests on: the pinch that changes a page's layout, the
 * notice of cameras whose credentials need updating, a page per label id, a label picked in the
 * search landing on its page, and the empty states' buttons.
 */
@RunWith(AppTestRunner.class)
public class CameraListRulesTest {
    private CloudStandIn cloud;
    /**
     * Set only by signInToTheGrid; tests that sign in by themselves use local variables with the
     * same names instead.
     */
    private ScreenSteps app;
    private CamerasActivity list;

    @Before
    public void startCloud() throws Exception {
        cloud = CamerasActivityTest.startCloudWithTwoCameras();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private void addLabel(String id, String name) throws Exception {
        CamerasActivityTest.addLabel(cloud, id, name);
    }

    private JSONObject addCamera(String hash, String name) throws Exception {
        return CamerasActivityTest.addCamera(cloud, hash, name);
    }

    /**
     * Waits until the grid's first fragment lists exactly this many camera names, so the returned
     * page has finished its first load; a settle that never succeeds fails the assertion.
     */
    private CamerasFragment signInToTheGrid(int cameras) throws Exception {
        app = new ScreenSteps().signIn();
        assertTrue(app.settle(() -> app.activity instanceof CamerasActivity
                && CamerasActivityTest.names(((CamerasActivity) app.activity).getCamerasFragment()).size() == cameras));
        list = (CamerasActivity) app.activity;
        return list.getCamerasFragment();
    }

    private static RecyclerView grid(CamerasFragment page) {
        return page.getView().findViewById(ViewIds.cameras_grid_view);
    }

    /**
     * One pointer per finger array, with pointer ids 0, 1 and so on in array order; the trailing
     * arguments set meta and button state to 0, both precisions to 1, and device id, edge flags,
     * source and flags to 0.
     */
    private static MotionEvent touch(long down, long time, int action, float[]... fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingers[i][0];
            coords[i].y = fingers[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The same down time is passed for every event of a gesture, so the grid treats them as a
        // single gesture.
        return MotionEvent.obtain(down, time, action, fingers.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void pass(long ms) {
        // Runs every main-looper task that falls due within ms; SystemClock.uptimeMillis moves
        // forward with it, so each later event carries a later time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Two fingers spread apart from the grid's centre. */
    private static void spread(RecyclerView grid) {
        // half starts at 120 px and is multiplied by 1.1 twelve times, about 120 × 3.14 ≈ 377 px,
        // so the fingers end roughly 754 px apart on each axis instead of 240.
        float cx = grid.getWidth() / 2f, cy = grid.getHeight() / 2f, half = 120;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, new float[] {cx - half, cy - half}));
        // Puts index 1 into the action's pointer-index bits, so the POINTER_DOWN and POINTER_UP
        // below refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        grid.dispatchTouchEvent(touch(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_POINTER_DOWN | second,
                new float[] {cx - half, cy - half}, new float[] {cx + half, cy + half}));
        for (int i = 0; i < 12; i++) {
            half *= 1.1f;
            // 16 ms between moves, about one frame, so the gesture spans time as well as distance.
            pass(16);
            grid.dispatchTouchEvent(touch(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    new float[] {cx - half, cy - half}, new float[] {cx + half, cy + half}));
        }
        grid.dispatchTouchEvent(touch(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_POINTER_UP | second,
                new float[] {cx - half, cy - half}, new float[] {cx + half, cy + half}));
        grid.dispatchTouchEvent(touch(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, new float[] {cx - half, cy - half}));
        // Gives the layout change that follows the gesture time to finish before the caller checks
        // the mode.
        pass(1000);
    }

    /** The cell shows a picture in the stand-in's colour for the camera's hash (its band aside). */
    private static boolean showsSnapshotOf(CameraGridViewAdapter.CameraGridItemHolder cell, String hash) {
        // False when there is no cell for the hash, its thumbnail is hidden, or it holds no bitmap
        // yet, so settle keeps waiting.
        if (cell == null || cell.getThumbnail().getVisibility() != View.VISIBLE
                || !(cell.getThumbnail().getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap shown = ((BitmapDrawable) cell.getThumbnail().getDrawable()).getBitmap();
        int colour = ListEndpoints.colour(hash);
        // Two points on the middle row, at 1/8 and 5/8 of the width; a match at either one counts,
        // so a sample that falls on the band does not fail the check.
        int y = shown.getHeight() / 2;
        return shown.getPixel(shown.getWidth() / 8, y) == colour || shown.getPixel(shown.getWidth() * 5 / 8, y) == colour;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachCellShowsItsCamerasSnapshot() throws Exception {
        // a camera with a label has a cell on the first page and one on its label's page
        addLabel("3", "Outside");
        // camera_labels holds label ids separated by commas, as "4,3" further down shows.
        cloud.cameras.get("hash-yard").put("camera_labels", "3");
        // Without this, a snapshot entry left by an earlier test could satisfy the check before
        // this screen loads its own.
        SnapshotManager.getInstance().removeAll(true); // as the list does when left: no entry of an earlier test's screen
        CamerasFragment page = signInToTheGrid(2);
        // Picasso hands the image over 200 ms after it is decoded: the clock moves while waiting.
        assertTrue(app.settle(() -> {
            pass(250);
            // Fragment 1 is the page for label 3, the only label here; it may not exist yet, hence
            // the null check.
            CamerasFragment labelPage = (CamerasFragment) list.pagerAdapter.getFragment(1);
            return showsSnapshotOf(page.findCellByHash("hash-front"), "hash-front")
                    && showsSnapshotOf(page.findCellByHash("hash-yard"), "hash-yard")
                    && labelPage != null && showsSnapshotOf(labelPage.findCellByHash("hash-yard"), "hash-yard");
        }));
    }

    /** A finger's drag through the window (the pager and the pull-to-refresh see it first). */
    private static void drag(RecyclerView grid, View from, View to) {
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        View window = grid.getRootView();
        // Centre of each tile in window coordinates: the grid's position in the window plus the
        // tile's offset inside the grid plus half its size.
        float x = at[0] + from.getX() + from.getWidth() / 2f, y = at[1] + from.getY() + from.getHeight() / 2f;
        float toX = at[0] + to.getX() + to.getWidth() / 2f, toY = at[1] + to.getY() + to.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, new float[] {x, y}));
        // Holds the finger still for longer than the long-press timeout, so the movement that
        // follows is taken as a drag of the tile and not as a scroll.
        pass(ViewConfiguration.getLongPressTimeout() + 100);
        // Ten equal steps from start to target; at i = 5 the finger sits halfway between the two
        // centres.
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(touch(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    new float[] {x + (toX - x) * i / 10, y + (toY - y) * i / 10}));
            pass(150); // past the swap animation's 100 ms
        }
        window.dispatchTouchEvent(touch(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, new float[] {toX, toY}));
        pass(1000);
    }

    @Test
    public void aCameraDraggedToAnotherPlaceKeepsItOnReturn() throws Exception {
        CamerasFragment page = signInToTheGrid(2);
        assertEquals(List.of("Front door", "Back yard"), CamerasActivityTest.names(page));
        // a tile lifted and put back where it was moves nothing; the grid takes the next drag
        drag(grid(page), page.findCellByHash("hash-front").itemView, page.findCellByHash("hash-front").itemView);
        drag(grid(page), page.findCellByHash("hash-front").itemView, page.findCellByHash("hash-yard").itemView);
        assertEquals(List.of("Back yard", "Front door"), CamerasActivityTest.names(page));
        // both tiles show, the lifted one put down
        assertTrue(page.findCellByHash("hash-front").itemView.getAlpha() == 1 && page.findCellByHash("hash-yard").itemView.getAlpha() == 1);
        app.leaveAndReturn();
        // Kept by identity, so the check below can tell that the refresh replaced the adapter's
        // objects and did not just keep the ones from before.
        Camera2 dragged = page.getGridAdapter().cameraList.get(0);
        list.refreshAll();
        // the grid holds the cameras the refresh read (new objects), in the order the drag left
        assertTrue(app.settle(() -> page.getGridAdapter().cameraList.size() == 2 && page.getGridAdapter().cameraList.stream().noneMatch(c -> c == dragged)));
        assertEquals(List.of("Back yard", "Front door"), CamerasActivityTest.names(page));
    }

    @Test
    public void theOrderDraggedIsKeptAcrossANewSignIn() throws Exception {
        CamerasFragment page = signInToTheGrid(2);
        drag(grid(page), page.findCellByHash("hash-front").itemView, page.findCellByHash("hash-yard").itemView);
        assertEquals(List.of("Back yard", "Front door"), CamerasActivityTest.names(page));
        list.signOut(false);
        // signed in again: the list shows before the account's cameras are loaded
        assertEquals(List.of("Back yard", "Front door"), CamerasActivityTest.names(signInToTheGrid(2)));
    }

    @Test
    public void aCameraTappedWhenTheListShowsAgainOpensItsLiveView() throws Exception {
        CamerasFragment page = signInToTheGrid(2);
        app.leaveAndReturn();
        pass(1000);
        // Found again after returning, so the tap uses the tile's current layout position.
        View tile = page.findCellByHash("hash-yard").itemView;
        float x = tile.getX() + tile.getWidth() / 2f, y = tile.getY() + tile.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid(page).dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, new float[] {x, y}));
        // Released 50 ms after going down, well short of the long-press timeout, so the grid sees
        // a tap.
        grid(page).dispatchTouchEvent(touch(down, down + 50, MotionEvent.ACTION_UP, new float[] {x, y}));
        // Reads the intent the list started, with no need to wait for the timeline screen to open.
        android.content.Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(com.fenvotor.android.controller.activity.timeline.TimelineActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("hash-yard", opened.getStringExtra(list.getString(StringResources.key_camera_hash)));
    }

    @Test
    public void spreadingTwoFingersChangesThePagesLayout() throws Exception {
        CamerasFragment page = signInToTheGrid(2);
        // Layout modes are stored per orientation, so the same orientation is read before and
        // after the spread.
        int orientation = list.getResources().getConfiguration().orientation;
        CamerasActivity.CamerasPage shown = list.pages.get(0);
        assertEquals(LayoutMode.HALF, shown.getLayoutMode(orientation));
        spread(grid(page));
        // Polled because the mode changes only after the gesture and its follow-up have been
        // handled.
        assertTrue(app.settle(() -> shown.getLayoutMode(orientation) == LayoutMode.TWO_THIRD_ONE_THIRD_ONE_THIRD));
    }

    @Test
    public void aCameraWhoseCredentialsNeedUpdatingIsListedInTheNotice() throws Exception {
        // Flags only the Back yard camera, so the notice should hold exactly one entry, named
        // after it.
        cloud.cameras.get("hash-yard").put("camera_requires_credential_update", "1");
        CamerasFragment page = signInToTheGrid(2);
        assertTrue(app.settle(() -> page.slideUpLayout.getVisibility() == View.VISIBLE
                && page.notifications.size() == 1
                && page.notifications.get(0).name.equals("Security alert: Back yard")
                && app.texts().contains("1 Notification")));
        // Dismissing every notification has to hide the slide-up centre at once, with no wait.
        page.getView().findViewById(ViewIds.dismiss_all_tab).performClick();
        // none left: nothing of the centre shows
        assertTrue(page.notifications.isEmpty() && page.slideUpLayout.getVisibility() != View.VISIBLE);
        // With the flag gone, a reload must not bring the notice back.
        cloud.cameras.get("hash-yard").remove("camera_requires_credential_update");
        list.refreshAll();
        assertTrue(app.settle(() -> page.slideUpLayout.getVisibility() != View.VISIBLE && page.notifications.isEmpty()));
    }

    @Test
    public void aPageIsMadePerLabelWithTheCamerasCarryingItsId() throws Exception {
        addLabel("3", "Outside");
        addLabel("4", "Inside");
        cloud.cameras.get("hash-front").put("camera_labels", "3");
        // With ids "4,3", Back yard belongs to both labels; the first page holds all three cameras
        // and the page for label 3 holds Front door and Back yard, in that order.
        cloud.cameras.get("hash-yard").put("camera_labels", "4,3");
        addCamera("hash-hall", "Hall").put("camera_labels", "4");
        ScreenSteps app = new ScreenSteps().signIn();
        // Three pages: the first one plus one for each of the two labels.
        assertTrue(app.settle(() -> app.activity instanceof CamerasActivity && ((CamerasActivity) app.activity).pages.size() == 3
                && CamerasActivityTest.names((CamerasFragment) ((CamerasActivity) app.activity).pagerAdapter.getFragment(1)).size() == 2
                && CamerasActivityTest.names((CamerasFragment) ((CamerasActivity) app.activity).pagerAdapter.getFragment(0)).size() == 3));
        CamerasActivity list = (CamerasActivity) app.activity;
        assertEquals(List.of("3"), list.pages.get(1).selectedLabels);
        assertEquals(List.of("Front door", "Back yard"), CamerasActivityTest.names((CamerasFragment) list.pagerAdapter.getFragment(1)));
        assertEquals(3, CamerasActivityTest.names((CamerasFragment) list.pagerAdapter.getFragment(0)).size());
    }

    @Test
    public void withNoCameraTheEmptyStateLeadsToAddingOne() throws Exception {
        // With no cameras on the account, the first page shows its empty layout and not a grid.
        cloud.cameras.clear();
        ScreenSteps app = new ScreenSteps().signIn();
        assertTrue(app.settle(() -> app.activity instanceof CamerasActivity
                && app.view("no_cameras_added_layout").getVisibility() == View.VISIBLE));
        assertTrue(app.view("view_slide_up").getVisibility() != View.VISIBLE); // no notice: no centre
        app.view("no_camera_add_camera_button").performClick();
        assertTrue(app.settle(() -> app.activity instanceof AddCameraStepOneActivity));
    }

    @Test
    public void aLabelWithNoCameraOffersTheLabelManager() throws Exception {
        // A label that no camera carries still gets its own page, so two pages in all, and that
        // page shows the empty layout.
        addLabel("5", "Empty");
        ScreenSteps app = new ScreenSteps().signIn();
        assertTrue(app.settle(() -> app.activity instanceof CamerasActivity && ((CamerasActivity) app.activity).pages.size() == 2
                && ((CamerasActivity) app.activity).pagerAdapter.getFragment(1) != null
                && ((CamerasActivity) app.activity).pagerAdapter.getFragment(1).getView() != null
                && ((CamerasActivity) app.activity).pagerAdapter.getFragment(1).getView()
                        .findViewById(ViewIds.no_cameras_added_layout).getVisibility() == View.VISIBLE));
        View button = ((CamerasActivity) app.activity).pagerAdapter.getFragment(1).getView().findViewById(ViewIds.no_camera_add_camera_button);
        // Must be visible and enabled; here it leads to the label manager, not to adding a camera.
        assertTrue(button.getVisibility() == View.VISIBLE && button.isEnabled());
        button.performClick();
        assertTrue(app.settle(() -> app.activity instanceof CameraGroupListActivity));
    }

    private long labelLoads() {
        return cloud.requests.stream().filter(r -> r.startsWith("GET /api/camera_labels/")).count();
    }

    @Test
    public void aLabelPickedInTheSearchOpensItsPageAndStaysOnItThroughReloads() throws Exception {
        addLabel("3", "Outside");
        addLabel("4", "Inside");
        cloud.cameras.get("hash-front").put("camera_labels", "3");
        cloud.cameras.get("hash-yard").put("camera_labels", "3");
        addCamera("hash-hall", "Hall").put("camera_labels", "4");
        signInToTheGrid(3);
        // Waits for at least one label load and for the app to stop being busy before the search
        // icon is tapped.
        assertTrue(app.settle(() -> list.pages.size() == 3 && labelLoads() >= 1 && !list.appState.isBusy()));
        app.view("groupSelectorIcon").performClick();
        assertTrue(app.settle(() -> ScreenSteps.dialogText("Inside") != null));
        ListView found = ShadowDialog.getLatestDialog().findViewById(ViewIds.search_list_view);
        // Picks the list item at position 1, with id 1; the check below expects the pager to end
        // on index 2, the page holding only Hall.
        found.performItemClick(found.getAdapter().getView(1, null, found), 1, 1);
        // the pager scrolls (its animation ends as the phone draws it); the new page's grid reloads the account
        long before = labelLoads();
        assertTrue(app.settle(() -> {
            pass(100);
            // Called by hand to move the pager's scroll forward, since the paused frames would
            // otherwise never finish it.
            list.pager.computeScroll();
            return labelLoads() > before && !list.appState.isBusy() && list.appState.user.user.cameraLabels != null
                    && list.pager.getCurrentItem() == 2 && CamerasActivityTest.names(list.getCamerasFragment()).equals(List.of("Hall"));
        }));
        // its tiles count events over the hour page 0's count over (the page's index is no period)
        assertEquals(3600, list.getCamerasFragment().getGridAdapter().getEventWindowSeconds());
        // a label added on the account adds a page on the next reload, and the list stays where it was
        addLabel("5", "Shed");
        // The refresh reads the new Shed label, which adds a fourth page.
        list.refreshAll();
        assertTrue(app.settle(() -> list.pages.size() == 4));
        // Adding a page must not move the pager away from index 2 or change the cameras that page
        // shows.
        assertEquals(2, list.pager.getCurrentItem());
        assertEquals(List.of("Hall"), CamerasActivityTest.names(list.getCamerasFragment()));
    }
}
