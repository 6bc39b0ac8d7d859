/*
 * Starts a cloud server on its fixed port with one NAS on the account before each test, and stops
 * it after. Each test signs in, waits for the user model to hold that NAS, and opens Edge Storage
 * from the drawer. One test removes the NAS; the other fills the add form twice, first with bad
 * values. lastDialog and fill find the newest app dialog and type into its fields by tag.
 */
package app.camera.labels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import app.AppSteps;
import app.AppTestRunner;
import app.ScreenSteps;
import app.base.BaseDrawerActivity;
import app.dialog.AppDialogs;
import app.dialog.SelectorDialog;
import app.ids.ViewIds;
import cloud.CloudStandIn;

import com.fenvotor.android.controller.activity.settings.NasListSettingsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 30: the account's NAS list, from the drawer's "Edge Storage". */
@RunWith(AppTestRunner.class)
public class NasListFragmentTest {
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudStandIn(CloudStandIn.PORT).start();
        cloud.nas.add(new JSONObject().put("nas_id", "7").put("nas_hash", "nashash7").put("nas_name", "Attic")
                .put("nas_ip", "10.0.0.9").put("share_name", "video").put("nas_user", "admin").put("nas_epass", "x"));
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void drawerShowsTheAccountsNasAndRemovesOne() throws Exception {
        AppSteps app = AppSteps.signIn(CloudStandIn.USERNAME, CloudStandIn.PASSWORD);
        BaseDrawerActivity drawer = (BaseDrawerActivity) app.top();
        // The section is opened only after the account's NAS has loaded, so the list is not built
        // empty.
        AppSteps.until(() -> drawer.appState.user.getNasItemList().size() == 1);
        drawer.openSection(BaseDrawerActivity.SideMenuCellType.SideMenuCellType_EdgeStorage);
        NasListSettingsActivity screen = (NasListSettingsActivity) app.follow();
        ListView list = (ListView) app.view("nas_list");
        assertEquals("Attic", list.getAdapter().getItem(0));

        NasListFragment fragment = (NasListFragment) screen.getSupportFragmentManager().findFragmentById(ViewIds.activity_screen_view_pager_parent);
        fragment.removeNas(fragment.userModel.getNasItemList().get(0));   // what the long press's confirmation runs
        AppSteps.until(() -> screen.getAdapter().getCount() == 0);
        assertTrue(cloud.nas.isEmpty());
        AppSteps.until(() -> ScreenSteps.dialogText("Successfully removed Device : Attic") != null);
    }

    /**
     * The list's Add button, under a listed NAS, opens the NAS form; the camera's NAS form checks
     * refuse an IP that is not one and a user under 4 letters (the form opens again, nothing is
     * added); once mended, its OK adds the NAS to the account, which the list then shows.
     */
    @Test
    public void addedNasShowsInTheList() throws Exception {
        AppSteps app = AppSteps.signIn(CloudStandIn.USERNAME, CloudStandIn.PASSWORD);
        BaseDrawerActivity drawer = (BaseDrawerActivity) app.top();
        AppSteps.until(() -> drawer.appState.user.getNasItemList().size() == 1);
        drawer.openSection(BaseDrawerActivity.SideMenuCellType.SideMenuCellType_EdgeStorage);
        NasListSettingsActivity screen = (NasListSettingsActivity) app.follow();
        assertTrue(app.view("no_nas_list_button").isShown());
        app.tap("no_nas_list_button");
        // The IP and the user start out invalid, and the same array is mended and reused for the
        // second fill.
        String[][] values = {{"nas_name", "Shed"}, {"nas_ip", "10.0.0.300x"}, {"share_name", "video"}, {"nas_user", "ad"}, {"nas_epass", "secret"}};
        SelectorDialog form = fill(values);
        form.getOkButton().performClick();
        // A form instance other than the one just filled shows that the checks reopened the form
        // instead of sending it.
        AppSteps.until(() -> lastDialog() instanceof SelectorDialog && lastDialog() != form);   // the form again
        // Only the NAS set up before the test is on the account, so nothing was added.
        assertEquals(1, cloud.nas.size());
        values[1][1] = "10.0.0.30";
        values[3][1] = "admin";
        fill(values).getOkButton().performClick();
        AppSteps.until(() -> ScreenSteps.dialogText("Successfully added Device : Shed") != null);
        // The added NAS is the list's second row, after the one already on the account.
        AppSteps.until(() -> screen.getAdapter().getCount() == 2 && "Shed".equals(screen.getAdapter().getItem(1)));
        assertEquals("10.0.0.30", cloud.nas.get(1).getString("nas_ip"));
    }

    /**
     * Returns the content view of the last entry in the app's shown-dialogs list, or null when
     * none is shown.
     */
    static android.view.View lastDialog() {
        java.util.List<AppDialogs> shown = AppDialogs.Companion.getSInstances();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1).getContentView();
    }

    /** The open NAS form, with these values typed. */
    static SelectorDialog fill(String[][] values) {
        SelectorDialog form = (SelectorDialog) lastDialog();
        // Each field is found by a tag equal to its key, and its text is replaced with the paired
        // value.
        for (String[] v : values) ((EditText) form.findViewWithTag(v[0])).setText(v[1]);
        return form;
    }
}
