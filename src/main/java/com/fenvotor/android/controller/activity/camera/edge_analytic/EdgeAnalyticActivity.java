package com.fenvotor.android.controller.activity.camera.edge_analytic;

import android.view.Menu;
import android.view.MenuItem;

import java.lang.ref.WeakReference;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;

import app.base.BaseActivity;
import app.ids.AnimRes;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.ui.motionareas.MotionAreasFragment;

/**
 * The edge analytics screen (camera settings' "analytics" section): hosts a MotionAreasFragment,
 * which reads the camera hash from this activity's extras and loads the camera's analytics. The
 * toolbar's Save puts the chosen analytic back to the camera; it is disabled while a save runs,
 * and the fragment reports the result (onSaveResult), which calls onSaveFinished and refreshMenu.
 */
public class EdgeAnalyticActivity extends BaseActivity {

    public MotionAreasFragment fragment;
    public boolean saving = false;

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_timeline;
    }

    @Override
    public void onSetupViews() {
        setTitle(getString(StringResources.Section_Label_analytics));
        fragment = (MotionAreasFragment) getSupportFragmentManager().findFragmentById(ViewIds.activity_screen_view_pager_parent);
        if (fragment == null) {
            fragment = new MotionAreasFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(ViewIds.activity_screen_view_pager_parent, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem save = menu.add(Menu.NONE, ViewIds.action_save, 0, StringResources.label_action_save);
        save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        save.setEnabled(!saving);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.action_save) {
            saveAnalytic();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public EdgeAnalyticManager.Analytic getSelectedAnalytic() {
        return fragment != null && fragment.areaAdapter != null ? fragment.areaAdapter.selectedAnalysis : null;
    }

    /** Puts the chosen analytic's config; the manager reports the result to the fragment. */
    public void saveAnalytic() {
        EdgeAnalyticManager.Analytic analytic = getSelectedAnalytic();
        if (saving || analytic == null) {
            return;
        }
        saving = true;
        refreshMenu();
        fragment.showBlockingProgress(getString(StringResources.label_saving), null, true);
        EdgeAnalyticManager manager = EdgeAnalyticManager.getInstance();
        if (manager.task != null) {
            manager.task.cancel(true);
        }
        manager.listenerRef = new WeakReference<EdgeAnalyticManager.ResponseListener>(fragment);
        manager.task = manager.new EdgeAnalyticTask(manager, analytic.getType(), "EDGE_ANALYTIC_REQUEST_TYPE_PUT");
    }

    public void onSaveFinished() {
        saving = false;
    }

    public void refreshMenu() {
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimRes.fadein, AnimRes.push_right_out);
    }
}
