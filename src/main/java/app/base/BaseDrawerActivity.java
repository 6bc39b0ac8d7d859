/*
 * Provides an abstract base for screens with a left-side navigation drawer and an action bar that
 * has a menu button and an upgrade badge. MenuCellList builds the ordered rows, and rebuildMenu
 * wraps them in a DrawerAdapter and enables rows according to cached load flags. The row click
 * handler sends each row type to openSection, a refresh, sign-out or the global motion toggle.
 * onResume reads the flags from SessionManager, onItemsAdded updates them as session data arrives,
 * and any flag change rebuilds the menu. Subclasses supply getCurrentCellType, which picks the
 * highlighted row and the action bar title.
 */
package app.base;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.camera.session.EnabledState;
import app.camera.session.SessionManager;
import app.camera.session.SessionManager.SessionState;
import app.camera.session.UserAccessLevel;
import app.camera.tasks.LogoutTask;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.ids.AnimRes;
import app.ids.BoolIds;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.menu.DrawerAdapter;
import app.net.ResultCode;
import app.ref.AppUtils;
import app.upgrade.center.UpgradeCenterManager;

import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.about.AboutActivity;
import com.fenvotor.android.controller.activity.camera.AddCameraStepOneActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.schedule.SchedulesActivity;
import com.fenvotor.android.controller.activity.settings.NasListSettingsActivity;
import com.fenvotor.android.controller.activity.settings.SettingsActivity;
import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterActivity;
import com.fenvotor.android.controller.activity.welcome.LoginActivity;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;
import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

// Base activity with Menu
public abstract class BaseDrawerActivity extends BaseConnectivityActivity implements SessionManager.SessionListener, UserModel.UserModelUpdateListener, UserModel.UserModelErrorListener, UpgradeCenterManager.Listener {

    /**
     * Replaced outright by each rebuildMenu call; its order is the order of rows in navList, so a
     * position in this list is also an adapter position.
     */
    public MenuCellList menuCells;
    public DrawerLayout drawerLayout;
    /**
     * Created in onCreate; onPostCreate, onConfigurationChanged and onOptionsItemSelected all use
     * it, so none of them may run before it exists.
     */
    public androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;

    /**
     * Found in onCreate in the layout given by getLayoutResId2; every rebuildMenu sets a new
     * adapter on it.
     */
    public ListView navList;
    /**
     * Null from onPause until the next onResume rebuilds it, so callbacks that can arrive in
     * between check it before use.
     */
    public DrawerAdapter menuAdapter;

    /**
     * Each row kind the drawer can show; Spacer and HorizontalRule are layout rows that the click
     * handler ignores.
     */
    public enum SideMenuCellType {
        SideMenuCellType_Spacer,
        SideMenuCellType_HorizontalRule,
        SideMenuCellType_Cameras,
        SideMenuCellType_Schedules,
        SideMenuCellType_Settings,
        SideMenuCellType_About,
        SideMenuCellType_EdgeStorage,
        SideMenuCellType_Refresh,
        SideMenuCellType_AddCamera,
        SideMenuCellType_Signout,
        SideMenuCellType_GlobalMotionDetection,
        SideMenuCellType_UpgradeCenter;

        private SideMenuCellType() {	}
    };

    /**
     * One drawer row: its kind, its label, its icon glyph name and its drawable id. The layout
     * rows pass null for all three.
     */
    public class MenuCell {

        public MenuCell(SideMenuCellType type, String title, String faIcon, Integer iconResId, boolean visible) {
            this.type = type;
            this.title = title;
            this.visible = visible;
            this.faIcon = faIcon;
            this.iconResId = iconResId;
        }

        public SideMenuCellType type;
        public String title;
        public boolean visible;
        public String faIcon;
        public Integer iconResId;
    };

    /**
     * Builds the rows in display order for the current user. Two rows are optional, so the
     * positions of later rows shift. Without edge storage the horizontal rule sits at index 4 and
     * Refresh at 5; with it they move to 5 and 6. That is why callers look rows up with
     * indexOfType and never use fixed positions.
     */
    public class MenuCellList extends ArrayList<MenuCell> {
        public MenuCellList(boolean areFontAwesomeIconsUsed) {
            boolean usefa = areFontAwesomeIconsUsed;
            // Each row reads its label and glyph from string resources and resolves a drawable id
            // from an image name resource. The last argument, stored as visible, is the
            // font-awesome flag for every row.
            add(new MenuCell(SideMenuCellType.SideMenuCellType_Cameras, getResources().getString(StringResources.title_cameras), getResources().getString(StringResources.APP_MENU_CAMERAS_FA_ICON), AppUtils.INSTANCE.getDrawableResourceId(SessionManager.instance.context, getResources(), getResources().getString(StringResources.APP_MENU_CAMERAS_IMAGE_NAME)), usefa));
            add(new MenuCell(SideMenuCellType.SideMenuCellType_Schedules, getResources().getString(StringResources.title_schedules), getResources().getString(StringResources.APP_MENU_SCHEDULES_FA_ICON), AppUtils.INSTANCE.getDrawableResourceId(SessionManager.instance.context, getResources(), getResources().getString(StringResources.APP_MENU_SCHEDULES_IMAGE_NAME)), usefa));
            add(new MenuCell(SideMenuCellType.SideMenuCellType_Settings, getResources().getString(StringResources.title_settings), getResources().getString(StringResources.APP_MENU_SETTINGS_FA_ICON), AppUtils.INSTANCE.getDrawableResourceId(SessionManager.instance.context, getResources(), getResources().getString(StringResources.APP_MENU_SETTINGS_IMAGE_NAME)), usefa));
            add(new MenuCell(SideMenuCellType.SideMenuCellType_About, getResources().getString(StringResources.title_about), getResources().getString(StringResources.APP_MENU_ABOUT_FA_ICON), AppUtils.INSTANCE.getDrawableResourceId(SessionManager.instance.context, getResources(), getResources().getString(StringResources.APP_MENU_ABOUT_IMAGE_NAME)), usefa));
            // The edge storage row is added only when the user model reports the
            // edge_storage_supported capability met for the value "1".
            if (SessionManager.instance.user.getUser().isCapabilityMet("edge_storage_supported", "1")) {
                add(new MenuCell(SideMenuCellType.SideMenuCellType_EdgeStorage, getResources().getString(StringResources.title_edge_storage), getResources().getString(StringResources.APP_MENU_EDGE_STORAGE_FA_ICON), AppUtils.INSTANCE.getDrawableResourceId(SessionManager.instance.context, getResources(), getResources().getString(StringResources.APP_MENU_EDGE_STORAGE_IMAGE_NAME)), usefa));
            }
            add(new MenuCell(SideMenuCellType.SideMenuCellType_HorizontalRule, null, null, null, usefa));
            add(new MenuCell(SideMenuCellType.SideMenuCellType_Refresh, getResources().getString(StringResources.action_refresh), getResources().getString(StringResources.APP_MENU_REFRESH_FA_ICON), AppUtils.INSTANCE.getDrawableResourceId(SessionManager.instance.context, getResources(), getResources().getString(StringResources.APP_MENU_REFRESH_IMAGE_NAME)), usefa));
            add(new MenuCell(SideMenuCellType.SideMenuCellType_AddCamera, getResources().getString(StringResources.action_add_camera), getResources().getString(StringResources.APP_MENU_ADD_CAMERA_FA_ICON), AppUtils.INSTANCE.getDrawableResourceId(SessionManager.instance.context, getResources(), getResources().getString(StringResources.APP_MENU_ADD_CAMERA_IMAGE_NAME)), usefa));
            // The upgrade center row appears only when UpgradeCenterManager says upgrades can be
            // managed; when it is absent, indexOfType returns null for it.
            if (UpgradeCenterManager.getInstance().canManageUpgrades()) {
                add(new MenuCell(SideMenuCellType.SideMenuCellType_UpgradeCenter, getResources().getString(StringResources.title_upgrade_center), getResources().getString(StringResources.APP_MENU_UPGRADE_CAMERAS_FA_ICON), AppUtils.INSTANCE.getDrawableResourceId(SessionManager.instance.context, getResources(), getResources().getString(StringResources.APP_MENU_UPGRADE_CAMERAS_IMAGE_NAME)), usefa));
            }
            add(new MenuCell(SideMenuCellType.SideMenuCellType_Signout, getResources().getString(StringResources.action_signout), getResources().getString(StringResources.APP_MENU_SIGN_OUT_FA_ICON), AppUtils.INSTANCE.getDrawableResourceId(SessionManager.instance.context, getResources(), getResources().getString(StringResources.APP_MENU_CAMERAS_IMAGE_NAME)), usefa));
            add(new MenuCell(SideMenuCellType.SideMenuCellType_Spacer, null, null, null, usefa));
            add(new MenuCell(SideMenuCellType.SideMenuCellType_GlobalMotionDetection, getResources().getString(StringResources.action_turn_cameras_off), getResources().getString(StringResources.APP_MENU_GLOBAL_MOTION_FA_ICON), AppUtils.INSTANCE.getDrawableResourceId(SessionManager.instance.context, getResources(), getResources().getString(StringResources.APP_MENU_CAMERAS_IMAGE_NAME)), usefa));
        }

        // Returns null if the type isn't found (e.g. when the item was not added)
        public Integer indexOfType(SideMenuCellType type) {
            int i;
            // Linear scan that returns the first row of the given type. The constructor adds each
            // type at most once, so the first match is the only one.
            for (i = 0; i < this.size(); i++) {
                if (this.get(i).type == type) {
                    return i;
                }
            }

            return null;
        }
    };

    /////////////////////////////////////////////////
    //
    // User Model notification handlers
    //
    /////////////////////////////////////////////////

    public boolean userDataLoaded = false;
    /**
     * These load flags, together with userDataLoaded, cache session readiness. onResume reads all
     * of them from SessionManager, onItemsAdded sets the ones still false as data arrives, and
     * rebuildMenu reads them to decide which rows to enable.
     */
    public boolean userEmailsLoaded = false;
    public boolean userAccountLoaded = false;
    public boolean schedulesAllowed = false;
    public boolean addCameraAllowed = false;
    public boolean upgradeAllowed = false;

    /**
     * Replaces menuCells and the adapter rather than updating them, so optional rows can appear or
     * vanish between calls. Only the rows named below are passed to enablePosition, and none of
     * them until userDataLoaded is true.
     */
    public void rebuildMenu() {

        // With font-awesome glyphs the adapter is never asked to tint images; otherwise tinting
        // follows the APP_MENU_TINT_IMAGES resource.
        boolean areFontAwesomeIconsUsed = getResources().getBoolean(BoolIds.APP_MENU_USE_FA);

        // Build menu cells
        menuCells = new MenuCellList(areFontAwesomeIconsUsed);

        // Remove old adapter
        if(menuAdapter != null){
            // The previous adapter is taken off UpgradeCenterManager's listeners before it is
            // replaced, so a discarded adapter does not stay registered there.
            UpgradeCenterManager.getInstance().removeListener(menuAdapter);
        }
        menuAdapter = areFontAwesomeIconsUsed ? new DrawerAdapter(this, menuCells, false ): new DrawerAdapter(this, menuCells, getResources().getBoolean(BoolIds.APP_MENU_TINT_IMAGES));
        navList.setAdapter(menuAdapter);

        // Set selection to current item
        SideMenuCellType sectionType = getCurrentCellType();
        // indexOfType yields null here when the current section's row was not added, such as the
        // edge storage row for a user without that capability.
        menuAdapter.selectPosition(menuCells.indexOfType(sectionType));

        // Enable menu items
        if (userDataLoaded) {
            menuAdapter.enablePosition(menuCells.indexOfType(SideMenuCellType.SideMenuCellType_Cameras));
            // Schedules needs three conditions: event server information loaded, the cached
            // addCameraAllowed flag set and the cached schedulesAllowed flag set.
            if (appState.eventManager.isEventServerInformationLoaded()) {
                if (addCameraAllowed && schedulesAllowed) {
                    menuAdapter.enablePosition(menuCells.indexOfType(SideMenuCellType.SideMenuCellType_Schedules));
                }
            }
            if (userEmailsLoaded) {
                menuAdapter.enablePosition(menuCells.indexOfType(SideMenuCellType.SideMenuCellType_Settings));
            }
            menuAdapter.enablePosition(menuCells.indexOfType(SideMenuCellType.SideMenuCellType_About));
            // EdgeStorage and UpgradeCenter may be absent, in which case indexOfType passes null
            // to enablePosition.
            menuAdapter.enablePosition(menuCells.indexOfType(SideMenuCellType.SideMenuCellType_EdgeStorage));
            menuAdapter.enablePosition(menuCells.indexOfType(SideMenuCellType.SideMenuCellType_Refresh));
            // AddCamera is enabled when upgradeAllowed (read from recordings.hasCameraTypes) is
            // set and either the cached flag is set or the event manager now reports adding as not
            // allowed. For example, a cached false with a live value of true leaves it disabled
            // until a CAMERA event sets the cache and rebuilds the menu.
            if (addCameraAllowed || !appState.eventManager.isAddCameraAllowed()) {
                if(upgradeAllowed){
                    menuAdapter.enablePosition(menuCells.indexOfType(SideMenuCellType.SideMenuCellType_AddCamera));
                }
            }
            menuAdapter.enablePosition(menuCells.indexOfType(SideMenuCellType.SideMenuCellType_UpgradeCenter));
            menuAdapter.enablePosition(menuCells.indexOfType(SideMenuCellType.SideMenuCellType_Signout));
            menuAdapter.enablePosition(menuCells.indexOfType(SideMenuCellType.SideMenuCellType_GlobalMotionDetection));
        }
        menuAdapter.refresh();
    }

    /**
     * Flips the account-wide system status between ENABLED and DISABLED, but only for an OWNER;
     * other access levels change nothing. The adapter is notified so the row can redraw, and the
     * click handler keeps the drawer open for this row.
     */
    public void toggleGlobalMotionDetection() {
        if (appState.user.getUser().getSubuserType() == UserAccessLevel.OWNER) {
            // The status is read from SessionManager.instance, which onCreate also stores as
            // appState. Any status other than ENABLED is switched to ENABLED.
            EnabledState enabledState = (SessionManager.instance.user.getUser().getSystemStatus() == EnabledState.ENABLED) ? EnabledState.DISABLED : EnabledState.ENABLED;
            appState.user.updateGlobalMotionDetection(enabledState);
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts the screen for a section. Rows without a target, such as Refresh or Signout, reach
     * the default branch and start nothing.
     */
    public void openSection(SideMenuCellType cellType) {
        Intent outIntent = null;
        switch (cellType) {
            case SideMenuCellType_Cameras:
                outIntent = new Intent(this, CamerasActivity.class);
                break;
            case SideMenuCellType_Schedules:
                outIntent = new Intent(this, SchedulesActivity.class);
                break;
            case SideMenuCellType_Settings:
                outIntent = new Intent(this, SettingsActivity.class);
                break;
            case SideMenuCellType_About:
                outIntent = new Intent(this, AboutActivity.class);
                break;
            case SideMenuCellType_EdgeStorage:
                // Edge storage opens as a selector that lists NAS names with nothing preselected,
                // started for a result with request code 1. outIntent is then reset to null so the
                // shared start below does not launch it a second time.
                outIntent = new Intent(this, NasListSettingsActivity.class);
                ArrayList<Integer> selectedIds = new ArrayList<Integer>();
                StringSelectorActivity.putSelectorExtras(this, outIntent, -1, appState.user.getNasItemList().getNasNames(), selectedIds, false, "NAS LIST", null, false, null, null);
                this.startActivityForResult(outIntent, 1);
                overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
                outIntent = null;
                break;
            case SideMenuCellType_AddCamera:
                outIntent = new Intent(this, AddCameraStepOneActivity.class);
                // The parent id passed is the fixed code from getSelectedIndex, not a row
                // position.
                outIntent.putExtra(getResources().getString(StringResources.key_parent_activity_id), getSelectedIndex());
                break;
            case SideMenuCellType_UpgradeCenter:
                outIntent = new Intent(this, UpgradeCenterActivity.class);
                break;
            default:
                break;
        }
        if (outIntent != null) {
            // CLEAR_TOP with SINGLE_TOP brings an instance of the target that is already on the
            // back stack to the front and finishes the activities above it, instead of stacking a
            // new copy.
            outIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(outIntent);
            overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
        }
    }

    /**
     * Set to SessionManager.instance in onCreate and null before then.
     */
    public SessionManager appState;
    /**
     * Created at the end of onCreate; signOut checks it for null before removing a reseller theme.
     */
    public ResellerInfoModel resellerInfo;

    /**
     * Clears the session model first, then starts the welcome screen when sign-up is supported and
     * the login screen otherwise. NEW_TASK with CLEAR_TASK replaces the whole task, so Back cannot
     * return to a signed-in screen. showMessage is passed on as an extra under key_show_message.
     */
    public final void signOut(boolean showMessage) {
        appState.clearModel();
        Intent intent;
        if(getResources().getBoolean(BoolIds.SIGNUP_SUPPORTED)) {
            intent = new Intent(this, WelcomeActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
            // The reseller theme is removed only on the login path, and only for a reseller build.
            if (getResources().getBoolean(BoolIds.RESELLER_APP)) {
                if (resellerInfo != null) {
                    resellerInfo.removeAppTheme(getApplicationContext());
                }
            }
        }
        intent.putExtra(getResources().getString(StringResources.key_show_message), showMessage);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /////////////////////////////////////////////////
    //
    // Subclass hooks
    //
    /////////////////////////////////////////////////
    public abstract SideMenuCellType getCurrentCellType();

    /**
     * Subclasses may supply another layout, but it must still contain the drawer_layout and
     * navList views that onCreate looks up.
     */
    public int getLayoutResId2() {
        return LayoutIds.activity_main_base_drawer;
    }

    @Override
    public boolean shouldReconnect() {
        // Reports true to BaseConnectivityActivity for every drawer screen unless a subclass
        // overrides it.
        return true;
    }

    public void logOut() {
        // Unlike the Signout row, this path asks the next screen to show its message and starts no
        // LogoutTask.
        signOut(true);
    }

    /////////////////////////////////////////////////
    //
    // Handlers
    //
    /////////////////////////////////////////////////
    public int getSelectedIndex() {
        // Maps the current section to a fixed code that is used as the parent id when Add Camera
        // is opened. The codes do not follow row positions: Cameras gives 1 although its row is at
        // 0, and any type not listed gives 0.
        switch(getCurrentCellType()) {
            case SideMenuCellType_Cameras:
                return 1;
            case SideMenuCellType_Schedules:
                return 2;
            case SideMenuCellType_Settings:
                return 3;
            case SideMenuCellType_About:
                return 4;
            case SideMenuCellType_EdgeStorage:
                return 6;
            case SideMenuCellType_Signout:
            default:
                return 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Super call (required)
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would find nothing.
        setContentView(getLayoutResId2());

        // Session state
        appState = SessionManager.instance;

        // Initialize ui views
        drawerLayout = findViewById(ViewIds.drawer_layout);
        // rebuildMenu needs navList, so this lookup must come first. All load flags are still
        // false at this point, so the first build enables no rows.
        navList = findViewById(ViewIds.navList);

        //init menu adapter
        rebuildMenu();

        // Initialize toggle listener
        drawerToggle = new DrawerToggleListener(this, this, drawerLayout, StringResources.action_drawer_open, StringResources.action_drawer_close);
        // Enable the drawer indicator
        drawerToggle.setDrawerIndicatorEnabled(true);

        // Hook up listener
        drawerLayout.addDrawerListener(drawerToggle);

        // Setup menu item on click listener
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id){

                // Tapping the current section just closes the menu
                SideMenuCellType cellType = getCurrentCellType();
                // Comparing through Integer.equals copes with a null index: when the current
                // section has no row, no tap counts as the current one.
                if (Integer.valueOf(pos).equals(menuCells.indexOfType(cellType))) {

                    // Close side menu
                    closeDrawer();
                } else if (pos >= menuCells.size()) { // Block non-menu item

                    // Don't do anything

                } else {

                    // Positions at or past the list's size were filtered out above, so this get
                    // stays in range.
                    MenuCell cell = menuCells.get(pos);

                    // Handle cells
                    switch (cell.type) {
                        case SideMenuCellType_HorizontalRule:
                            break;
                        case SideMenuCellType_Spacer:
                            break;
                        case SideMenuCellType_Cameras:
                        case SideMenuCellType_About:
                        case SideMenuCellType_Schedules:
                        case SideMenuCellType_Settings:
                        case SideMenuCellType_EdgeStorage:
                        case SideMenuCellType_AddCamera:
                        case SideMenuCellType_UpgradeCenter:
                            openSection(cell.type);
                            break;
                        case SideMenuCellType_Refresh:
                            appState.clearEventServerInfo();
                            appState.refreshAll();
                            break;
                        case SideMenuCellType_Signout:
                            // The service ends the session too (DELETE api_url_logout).
                            new LogoutTask(appState).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            // signOut runs at once without waiting for LogoutTask and passes
                            // false, so the next screen shows no message.
                            signOut(false);
                            break;
                        case SideMenuCellType_GlobalMotionDetection:
                            toggleGlobalMotionDetection();
                            break;
                        default:
                            break;
                    }

                    // Close side menu
                    if(cell.type != SideMenuCellType.SideMenuCellType_GlobalMotionDetection) {
                        // Every row except the global motion toggle closes the drawer, including
                        // the layout rows that do nothing else.
                        closeDrawer();
                    }
                }
            }
        });

        // Setup actionbar
        ActionBar bar = getActionBar();
        // getActionBar returns null under a theme without an action bar; the custom bar, title and
        // badge setup are then skipped.
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // The custom view supplies the menu button, the badge and the title views looked up
            // below.
            bar.setCustomView(LayoutIds.upgrade_center_toolbar);
            IconTextView iconView = (IconTextView) bar.getCustomView().findViewById(ViewIds.back_button);
            // The back button view shows the font-awesome bars glyph, so it serves as the drawer's
            // menu button.
            iconView.setText("{fa-bars}", TextView.BufferType.NORMAL);
            iconView.setOnClickListener(new OwnerClickListener(this));

            TextView badgeText = bar.getCustomView().findViewById(ViewIds.badgeIcon);
            // The badge is only styled here; updateBadge later controls its text and visibility.
            CCView.skin(badgeText, Color.RED, 26.0f, 2, Color.RED);

            // The title comes from the current section's row; if that row is absent, the custom
            // title keeps whatever the layout set.
            Integer cellIndex = menuCells.indexOfType(getCurrentCellType());
            if(cellIndex!= null) {
                MenuCell cell = menuCells.get(cellIndex);
                if(cell!= null) {
                    TextView title = (TextView) bar.getCustomView().findViewById(ViewIds.title);
                    if (title != null) title.setText(cell.title);
                }
            }
            setTitle("");
        }

        // The badge starts with the upgrade queue size; onResume and onProgress update it later.
        updateBadge(UpgradeCenterManager.getInstance().getQueueSize());

        resellerInfo = new ResellerInfoModel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reload the theme up indicator unless a custom one is set, then sync state in toggle
        drawerToggle.onConfigurationChanged(newConfig);

    }

    /**
     * Runs after onCreate and any state restore, so the toggle can match the drawer's restored
     * open or closed state.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync state in toggle
        drawerToggle.syncState();
    }

    /**
     * Every options item rebuilds the menu before dispatch, so opening the drawer from the home
     * button shows rows enabled from the current flags. The toggle consumes the home item when its
     * indicator is enabled; other items fall through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Rebuild the menu
        rebuildMenu();

        // Toggle
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /////////////////////////////////////////////////
    //
    // Hooks
    //
    /////////////////////////////////////////////////

    @Override
    public void onResume() {

        // Add listeners
        appState.addSessionListener(this);
        // Registered here and removed in onPause, so this screen gets session and user model
        // callbacks only while it is in the foreground.
        appState.user.addUpdateListener(this);
        appState.user.addErrorListener(this);

        // Load user data
        userDataLoaded = appState.user.isUserDataLoaded();
        // The flags are read fresh on every resume, replacing what the previous visit cached, and
        // they must be set before rebuildMenu reads them.
        userEmailsLoaded = appState.user.isUserEmailsLoaded();
        userAccountLoaded = appState.user.isUserAccountLoaded();
        schedulesAllowed = appState.eventManager.ready;
        addCameraAllowed = appState.eventManager.isAddCameraAllowed();
        upgradeAllowed = appState.recordings.hasCameraTypes();

        // Rebuild menu
        rebuildMenu();

        // Registers for upgrade callbacks and refreshes the badge, since the queue may have
        // changed while the screen was paused.
        UpgradeCenterManager.getInstance().addListener(this);
        updateBadge(UpgradeCenterManager.getInstance().getQueueSize());

        // Super call
        super.onResume();

    }

    @Override
    public void onPause() {

        // Remove listeners
        appState.user.removeUpdateListener(this);
        appState.user.removeErrorListener(this);
        appState.removeSessionListener(this);

        // The adapter is dropped here, and the next onResume's rebuildMenu makes a new one;
        // callbacks that use menuAdapter check it for null in between.
        if(menuAdapter != null) {
            UpgradeCenterManager.getInstance().removeListener(menuAdapter);
            menuAdapter = null;
        }
        UpgradeCenterManager.getInstance().removeListener(this);

        // Super call
        super.onPause();
    }

    /**
     * Does nothing when the layout is missing or the left drawer is already closed.
     */
    public void closeDrawer() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        }
    }

    /**
     * Closing the drawer here means it is shut when the user returns to this screen.
     */
    @Override
    public void onStop() {

        // Close side menu
        closeDrawer();

        // Super call
        super.onStop();
    }

    /////////////////////////////////////////////////
    //
    // User model update listener
    //
    /////////////////////////////////////////////////

    @Override
    public void onUserModelUpdate() {
        // Both user model callbacks only redraw the existing rows; they neither rebuild the menu
        // nor change the load flags.
        if(menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUserModelError(ResultCode error) {
        if(menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Session refresh and clear callbacks need no action on this screen.
     */
    @Override
    public void onRefreshed() {

    }

    @Override
    public void onCleared() {

    }

    public boolean onHomeSelected() {
        // Simulates the home button by passing onOptionsItemSelected a MenuItem whose only
        // meaningful value is android.R.id.home, so the menu is rebuilt and the toggle opens or
        // closes the drawer. Every other member of the stub returns null, zero or false.
        return onOptionsItemSelected(new MenuItem(){
            @Override
            public int getItemId() {
                return android.R.id.home;
            }

            @Override
            public int getGroupId() {
                return 0;
            }

            @Override
            public int getOrder() {
                return 0;
            }

            @Override
            public MenuItem setTitle(CharSequence title) {
                return null;
            }

            @Override
            public MenuItem setTitle(int title) {
                return null;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public MenuItem setTitleCondensed(CharSequence title) {
                return null;
            }

            @Override
            public CharSequence getTitleCondensed() {
                return null;
            }

            @Override
            public MenuItem setIcon(Drawable icon) {
                return null;
            }

            @Override
            public MenuItem setIcon(int iconRes) {
                return null;
            }

            @Override
            public Drawable getIcon() {
                return null;
            }

            @Override
            public MenuItem setIntent(Intent intent) {
                return null;
            }

            @Override
            public Intent getIntent() {
                return null;
            }

            @Override
            public MenuItem setShortcut(char numericChar, char alphaChar) {
                return null;
            }

            @Override
            public MenuItem setNumericShortcut(char numericChar) {
                return null;
            }

            @Override
            public char getNumericShortcut() {
                return 0;
            }

            @Override
            public MenuItem setAlphabeticShortcut(char alphaChar) {
                return null;
            }

            @Override
            public char getAlphabeticShortcut() {
                return 0;
            }

            @Override
            public MenuItem setCheckable(boolean checkable) {
                return null;
            }

            @Override
            public boolean isCheckable() {
                return false;
            }

            @Override
            public MenuItem setChecked(boolean checked) {
                return null;
            }

            @Override
            public boolean isChecked() {
                return false;
            }

            @Override
            public MenuItem setVisible(boolean visible) {
                return null;
            }

            @Override
            public boolean isVisible() {
                return false;
            }

            @Override
            public MenuItem setEnabled(boolean enabled) {
                return null;
            }

            @Override
            public boolean isEnabled() {
                return false;
            }

            @Override
            public boolean hasSubMenu() {
                return false;
            }

            @Override
            public SubMenu getSubMenu() {
                return null;
            }

            @Override
            public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
                return null;
            }

            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return null;
            }

            @Override
            public void setShowAsAction(int actionEnum) {

            }

            @Override
            public MenuItem setShowAsActionFlags(int actionEnum) {
                return null;
            }

            @Override
            public MenuItem setActionView(View view) {
                return null;
            }

            @Override
            public MenuItem setActionView(int resId) {
                return null;
            }

            @Override
            public View getActionView() {
                return null;
            }

            @Override
            public MenuItem setActionProvider(ActionProvider actionProvider) {
                return null;
            }

            @Override
            public ActionProvider getActionProvider() {
                return null;
            }

            @Override
            public boolean expandActionView() {
                return false;
            }

            @Override
            public boolean collapseActionView() {
                return false;
            }

            @Override
            public boolean isActionViewExpanded() {
                return false;
            }

            @Override
            public MenuItem setOnActionExpandListener(OnActionExpandListener onActionExpandListener) {
                return null;
            }
        });
    }

    /////////////////////////////////////////////////
    //
    // Session listener
    //
    /////////////////////////////////////////////////

    @Override
    public void onItemsAdded(SessionState state) {
        // For USER, CAMERA and ADD_CAMERA_XML, only flags that are still false are re-read, so
        // once set they stay set until the next onResume. changed becomes true only when a flag
        // turns true, and then the menu is rebuilt. For example, a USER event after user data has
        // loaded sets userDataLoaded and changed, and the rebuild enables Cameras, About and
        // Refresh.
        boolean changed = false;
        switch (state) {
            case USER:
                if (userDataLoaded == false) {
                    userDataLoaded = appState.user.isUserDataLoaded();
                    changed = userDataLoaded;
                }
                if (userEmailsLoaded == false) {
                    userEmailsLoaded = appState.user.isUserEmailsLoaded();
                    changed = changed || userEmailsLoaded;
                }
                if (userAccountLoaded == false) {
                    userAccountLoaded = appState.user.isUserAccountLoaded();
                    changed = changed || userAccountLoaded;
                }
                if (appState.user.isProcessingChange() == false && appState.user.isRefreshing() == false) {
                    // Unless a change or refresh is pending, the rows are redrawn on every USER
                    // event, even when no flag changed.
                    menuAdapter.notifyDataSetChanged();
                }
                break;
            case SCHEDULE:
                // The Schedules row also waits for the event server information this load brings,
                // so the menu is rebuilt even when schedulesAllowed was already set.
                schedulesAllowed = appState.eventManager.ready;
                // Re-read on every SCHEDULE event, so it can also drop back to false; a rebuild
                // follows only when it is true.
                changed = schedulesAllowed;
                break;
            case CAMERA:
                if (addCameraAllowed == false) {
                    addCameraAllowed = appState.eventManager.isAddCameraAllowed();
                    changed = addCameraAllowed;
                }
                break;
            case ADD_CAMERA_XML:
                if(upgradeAllowed == false) {
                    upgradeAllowed = appState.recordings.hasCameraTypes();
                    changed = upgradeAllowed;
                }
                break;
            default:
                break;
        }
        if (changed) {
            rebuildMenu();
        }
    }

    @Override
    public boolean onFieldChanged(String path, String value) {
        // No field change is handled here, and false is returned for every path.
        return false;
    }

    /////////////////////////////////////////////////
    //
    // Upgrade Center Listener
    //
    /////////////////////////////////////////////////

    @Override
    public void onIdle() {
        //NO-OP
    }

    /**
     * The remaining upgrade center callbacks are ignored; only onProgress affects this screen.
     */
    @Override
    public void onItemsAdded(UpgradeCenterManager.ItemList items) {
        //NO-OP
    }

    @Override
    public void onItemsRemoved(UpgradeCenterManager.ItemList items) {
        //NO-OP
    }

    @Override
    public void onProgress(int percent) {
       // Progress percentages go to the badge, so while an upgrade runs the badge shows the
       // percent value, where onCreate and onResume show the queue size.
       updateBadge(percent);
    }

    @Override
    public void onItemFinished(UpgradeCenterItem item) {
        //NO-OP
    }

    @Override
    public void onItemUpdated(UpgradeCenterItem item) {
        //NO-OP
    }


    @Override
    public void onItemMessage(UpgradeCenterItem item, String message) {
        //NO-OP
    }

    @Override
    public void onItemRefreshed(UpgradeCenterItem item, boolean success) {
        //NO-OP
    }

    @Override
    public void onRefresh2() {
        //NO-OP
    }

    /**
     * Hides the badge for zero or negative values and shows the number otherwise. The pop-in
     * animation runs only when the text actually changes: going from 3 to 4 scales the badge up
     * from zero about its centre over 300 ms with an overshoot, while a repeated 3 sets the same
     * text without animating.
     */
    public void updateBadge(int count){
        android.app.ActionBar bar = getActionBar();
        // Returns quietly when no action bar exists or when its custom view has no badge.
        if(bar == null) {
            return;
        }
        TextView icon = (TextView) bar.getCustomView().findViewById(ViewIds.badgeIcon);
        if(icon == null) {
            return;
        }
        if (count <= 0) icon.setVisibility(View.GONE);
        else {
            icon.setVisibility(View.VISIBLE);
            String currentText = icon.getText().toString();
            String newText = String.valueOf(count);
            boolean change = !currentText.equals(newText);
            icon.setText(newText);
            if(change) {
                // Pivot values of 0.5 relative to the view put the scale origin at its centre.
                ScaleAnimation fade_in = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                fade_in.setDuration(300);
                fade_in.setInterpolator(new OvershootInterpolator());
                icon.startAnimation(fade_in);
            }
        }
    }
}
