package com.fenvotor.android.controller.activity.camera;

import android.content.Intent;
import android.content.res.Configuration;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.base.BaseDrawerActivity;
import app.camera.add.Label;
import app.camera.field.tutorial.PinchTutorialDialog;
import app.camera.paging.FragmentPagerAdapterBase;
import app.camera.paging.PageSection;
import app.camera.paging.PagedFragment;
import app.camera.paging.SectionList;
import app.camera.session.SessionManager;
import app.camera.session.UserAccessLevel;
import app.camera.settings.CamerasActivityCallbacks;
import app.camera.settings.CamerasFragment;
import app.camera.settings.RateAppTask;
import app.dialog.AppDialogs;
import app.dialog.SearchDialog;
import app.ids.ViewIds;
import app.log.AppLogger;
import app.net.ResultCode;
import app.ref.AppUtils;
import app.ref.PrefsStore;

import com.fenvotor.android.R;
import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter.CameraGridLayoutManager.LayoutMode;
import com.fenvotor.android.controller.activity.settings.CameraGroupListActivity;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.CCSingleFingerViewPager;

import java.util.ArrayList;

/**
 * The camera list: a pager of CamerasFragment pages, each a grid of the cameras of its CamerasPage.
 * Page 0 holds every camera; each camera label the user has adds a page with the cameras carrying
 * it.
 */
public class CamerasActivity extends BaseDrawerActivity implements UserModel.CameraLabelsUpdateListener {

    /**
     * One page of the camera grid: the label ids a camera must all carry to be shown (none: every
     * camera; a camera's camera_labels holds label ids) and the grid layout chosen on the page by
     * pinching.
     */
    public static class CamerasPage {
        public final ArrayList<String> selectedLabels = new ArrayList<String>();
        private LayoutMode layoutMode = LayoutMode.NONE;

        public CamerasPage(String labelId) {
            if (labelId != null) {
                selectedLabels.add(labelId);
            }
        }

        /**
         * The layout chosen on this page; until one is chosen, three cells a row in landscape and
         * two in portrait.
         */
        public LayoutMode getLayoutMode(int orientation) {
            if (layoutMode != LayoutMode.NONE) {
                return layoutMode;
            }
            return orientation == Configuration.ORIENTATION_LANDSCAPE ? LayoutMode.ONE_THIRD : LayoutMode.HALF;
        }

        public void setLayoutMode(LayoutMode mode) {
            this.layoutMode = mode;
        }
    }

    public final ArrayList<CamerasPage> pages = new ArrayList<CamerasPage>();
    public CCSingleFingerViewPager pager;
    public FragmentPagerAdapterBase pagerAdapter;
    private int selectedPage = 0;
    /**
     * What CamerasFragment's setPeriodIndex reads: the period the tiles count events over, an
     * index in cameras_period_selector_values_hours (a page index made label pages count over 6 or
     * 24 hours, or hide the counts). Nothing picks another than the first, an hour, on every page.
     */
    private int selectedPageIndex = 0;
    private String searchQuery = null;
    public static final String PINCH_TUTORIAL_SHOWN = "pinch_tutorial_shown";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.log(this, "CamerasActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // The pager keeps a fixed id, so the page fragments the system restores find their
        // container again.
        pager = new CCSingleFingerViewPager(this);
        pager.setId(ViewIds.pager);
        // The pager's parent holds the shade and the lifted cell of a long-press drag.
        RelativeLayout pagerParent = new RelativeLayout(this);
        pagerParent.setId(ViewIds.activity_screen_view_pager_parent);
        pagerParent.addView(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) findViewById(ViewIds.frame_container)).addView(pagerParent, 0);
        pagerAdapter = new FragmentPagerAdapterBase(getSupportFragmentManager()) {
            @Override
            public PagedFragment createFragment(ViewPager pagerView, CCIndexPath path) {
                return CamerasFragment.Companion.create();
            }
        };
        rebuildPages();
    }

    /** The user's labels may have changed, and with them the pages. */
    @Override
    public void onUserModelUpdate() {
        super.onUserModelUpdate();
        if (pagerAdapter != null) {
            // Posted: the pages' fragments join the user model's listeners, which are being walked now.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    rebuildPages();
                }
            });
        }
    }

    /** The first time the account's cameras fill the grid, the pinch tutorial tells how to change its layout. */
    @Override
    public void onItemsAdded(SessionManager.SessionState state) {
        super.onItemsAdded(state);
        if (state == SessionManager.SessionState.CAMERA && !appState.devices.cameraList.isEmpty()
                && PrefsStore.INSTANCE.<Boolean>get(PINCH_TUTORIAL_SHOWN, false) == false) {
            PrefsStore.INSTANCE.put(PINCH_TUTORIAL_SHOWN, true);
            AppDialogs.callbacks.show(getSupportFragmentManager(), new PinchTutorialDialog(this));
        }
    }

    /** Each return to the list counts down to the rating prompt (RateAppTask decides) and shows the groups' pages. */
    @Override
    public void onResume() {
        super.onResume();
        // Groups made or deleted on the label screens while this list was covered.
        rebuildPages();
        appState.user.addCameraLabelsUpdateListener(this);
        AppUtils.INSTANCE.runOnMainThread(new RateAppTask(this, this));
    }

    @Override
    public void onPause() {
        appState.user.removeCameraLabelsUpdateListener(this);
        super.onPause();
    }

    /** The labels were loaded (they may come after the user) or changed: the pages follow them. */
    @Override
    public void onCameraLabelsUpdate(ResultCode error, UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType type, Label label) {
        rebuildPages();
    }

    /** The action bar's group icon opens the label search while labels are enabled. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar bar = getActionBar();
        if (bar != null && bar.getCustomView() != null) {
            View icon = bar.getCustomView().findViewById(ViewIds.groupSelectorIcon);
            if (icon != null) {
                icon.setVisibility(isLabelsEnabled() ? View.VISIBLE : View.GONE);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSearch();
                    }
                });
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /** The search offers the label of every page after the first, with the text last searched for. */
    public void showSearch() {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 1; i < pages.size(); i++) {
            names.add(labelName(pages.get(i).selectedLabels.get(0)));
        }
        SearchDialog.Companion.show(this, names, searchQuery, isLabelsEnabled(), new CamerasActivityCallbacks(this));
    }

    @Override
    public BaseDrawerActivity.SideMenuCellType getCurrentCellType() {
        return BaseDrawerActivity.SideMenuCellType.SideMenuCellType_Cameras;
    }

    /** The fragment of the selected page, or null before the pager has made it. */
    public CamerasFragment getCamerasFragment() {
        PagedFragment fragment = pagerAdapter != null ? pagerAdapter.getFragment(selectedPage) : null;
        return fragment instanceof CamerasFragment ? (CamerasFragment) fragment : null;
    }

    private User currentUser() {
        SessionManager session = SessionManager.instance;
        return session != null && session.user != null ? session.user.user : null;
    }

    /** The name of the label of this id (a page holds the id, as the cameras carry their labels). */
    private String labelName(String labelId) {
        User user = currentUser();
        if (user != null && user.getCameraLabels() != null) {
            for (Label label : user.getCameraLabels()) {
                if (labelId.equals(label.getLabelId())) return label.getLabel();
            }
        }
        return labelId;
    }

    /**
     * Page 0 holds every camera, then one page per camera label when labels are enabled. Pages of
     * labels still there are kept, with the layout each was pinched to; the pager is reloaded only
     * when the pages change. The selection is kept while it still names a page.
     */
    public void rebuildPages() {
        User user = currentUser();
        if (user != null && isLabelsEnabled() && user.cameraLabels == null && pagerAdapter.pagerRef != null) {
            return; // a reload's user has no labels until they are read: the pages stay till then
        }
        ArrayList<CamerasPage> rebuilt = new ArrayList<CamerasPage>();
        rebuilt.add(pages.isEmpty() ? new CamerasPage(null) : pages.get(0));
        if (user != null && isLabelsEnabled() && user.getCameraLabels() != null) {
            for (Label label : user.getCameraLabels()) {
                CamerasPage page = null;
                for (int i = 1; i < pages.size(); i++) {
                    if (pages.get(i).selectedLabels.get(0).equals(label.getLabelId())) {
                        page = pages.get(i);
                    }
                }
                rebuilt.add(page != null ? page : new CamerasPage(label.getLabelId()));
            }
        }
        if (rebuilt.equals(pages) && pagerAdapter.pagerRef != null) {
            return;
        }
        pages.clear();
        pages.addAll(rebuilt);
        if (selectedPage >= pages.size()) {
            selectedPage = 0;
        }
        PageSection section = new PageSection();
        section.addEntries(pages);
        SectionList sections = new SectionList();
        sections.add(section);
        pagerAdapter.selectedPosition = selectedPage;
        pagerAdapter.attach(sections, pager);
    }

    public int getSelectedPageIndex() {
        return selectedPageIndex;
    }

    /** Called by the page shown; openItem moves the pager itself. */
    public void selectPage(int index) {
        if (index >= 0 && index < pages.size()) {
            selectedPage = index;
        }
    }

    /** The views are built and the session is there to read. */
    public boolean isReady() {
        return !isFinishing() && SessionManager.instance != null;
    }

    /** Operators and viewers: users below ADMIN, who may not add cameras. */
    public boolean isGuestUser() {
        User user = currentUser();
        return user == null || !user.hasUserAccess(UserAccessLevel.ADMIN);
    }

    public boolean canAddCamera() {
        return addCameraAllowed && !isGuestUser();
    }

    /** Labels are for owners whose account has camera_labels_supported. */
    public boolean isLabelsEnabled() {
        User user = currentUser();
        return user != null && user.hasUserAccess(UserAccessLevel.OWNER) && user.isCapabilityMet("camera_labels_supported", "1");
    }

    public boolean hasLabels() {
        User user = currentUser();
        return isLabelsEnabled() && user.getCameraLabels() != null && !user.getCameraLabels().isEmpty();
    }

    /** No refresh starts while the session is still loading. */
    public boolean isRefreshAllowed() {
        return SessionManager.instance != null && !SessionManager.instance.isBusy();
    }

    public void refreshAll() {
        if (SessionManager.instance != null) {
            SessionManager.instance.refreshAll();
        }
    }

    public void loadCameras() {
        if (SessionManager.instance != null) {
            SessionManager.instance.markConfigLoaded();
        }
    }

    public void updateViews() {
        CamerasFragment fragment = getCamerasFragment();
        if (fragment != null) {
            fragment.updateView();
        }
    }

    /** Empty state "add a camera". */
    public void handleClickPrimary() {
        openSection(BaseDrawerActivity.SideMenuCellType.SideMenuCellType_AddCamera);
    }

    /** Empty state "manage labels". */
    public void handleClickSecondary() {
        showLabelManager();
    }

    public void showLabelManager() {
        startActivity(new Intent(this, CameraGroupListActivity.class));
    }

    /** No camera load is running: configLoaded stays set from loadCameras until the load ends. */
    public static boolean isLoaded(CamerasActivity activity) {
        SessionManager session = activity.appState;
        return session != null && !session.configLoaded;
    }

    /** What the search's first entry opens: its text, "All", which names no label (the page with every camera). */
    public static String getSearchQuery(CamerasActivity activity) {
        return activity.getString(R.string.layout_all);
    }

    /**
     * Opens the page of the label searched for (case ignored); any other text, or none, goes back
     * to the page with every camera.
     */
    public static void openItem(CamerasActivity activity, String item) {
        activity.searchQuery = item;
        activity.rebuildPages();
        int index = 0;
        for (int i = 1; i < activity.pages.size(); i++) {
            if (activity.labelName(activity.pages.get(i).selectedLabels.get(0)).equalsIgnoreCase(item)) {
                index = i;
                break;
            }
        }
        activity.selectPage(index);
        activity.pagerAdapter.setCurrentPage(index, true);
        activity.updateViews();
    }
}
