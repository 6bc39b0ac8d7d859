package app.camera.labels;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import app.AppSteps;
import app.AppTestRunner;
import app.base.BaseDrawerActivity;
import cloud.CloudStandIn;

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
    public void drawerShowsTheAccountsNas() throws Exception {
        AppSteps app = AppSteps.signIn(CloudStandIn.USERNAME, CloudStandIn.PASSWORD);
        BaseDrawerActivity drawer = (BaseDrawerActivity) app.top();
        AppSteps.until(() -> drawer.appState.user.getNasItemList().size() == 1);
        drawer.openSection(BaseDrawerActivity.SideMenuCellType.SideMenuCellType_EdgeStorage);
        app.follow();
        ListView list = (ListView) app.view("nas_list");
        assertEquals("Attic", list.getAdapter().getItem(0));
    }
}
