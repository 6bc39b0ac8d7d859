/*
 * Shows the upgrade center as a pager of three camera lists: upgradable, up to date and error.
 * Each page builds its own list adapter lazily and filters it by the activity's selected label.
 * Item changes arrive through the upgrade center manager and snapshot manager listeners. Those
 * callbacks rebind pages, redraw single cells or swap thumbnails, then recount the header badges
 * from the manager's filtered lists. On the upgradable page, the bottom buttons flag items and,
 * after confirmation, hand the selected ones to the manager. Password edits go through the
 * session's sync manager, with a blocking spinner until its success or error callback removes this
 * fragment as callback.
 */
package app.ui.upgradecenter;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.base.BaseModelFragment;
import app.camera.add.CameraController;
import app.camera.add.Label;
import app.camera.paging.PageHolder;
import app.camera.paging.PagerAdapterBase;
import app.camera.paging.PageSection;
import app.camera.paging.PageVisitor;
import app.camera.paging.SectionList;
import app.camera.paging.SectionedAdapter;
import app.camera.session.CameraEditAction;
import app.camera.session.SessionManager;
import app.camera.snapshot.SnapshotManager;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.dialog.OkDialog;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.image.ImageCache;
import app.log.Logger;
import app.net.ResultCode;
import app.upgrade.center.UpgradeCenterManager;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterActivity;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_UpgradeCenterScreen;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.CCViewPager;
import com.fenvotor.android.view.UpgradeCenterHeaderView;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The pager adapter is built in onCreateView. Lifecycle and list callbacks that use it expect that
 * to have happened first.
 */
public class UpgradeCenterFragment extends BaseModelFragment implements SnapshotManager.SnapshotListener, UpgradeCenterManager.Listener, UpgradeCenterHeaderView.ItemSelectListener, CameraController.CameraControlListener {
    /**
     * Assigned in onCreateView. onEntryUpdated posts its work through this view, so it must exist
     * before snapshot entries update.
     */
    public CCViewPager viewPager = null;
    public UpgradeCenterHeaderView headerView;
    /**
     * Created once and kept across view recreation, so page holders and their adapters survive.
     * Each new view only reattaches it to the new pager.
     */
    public UpgradePagerAdapter pagerAdapter = null;

    @Override
    public String getLogTag() { return "UpgradeCenterFragment"; }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from both singletons, which otherwise keep a reference to this fragment.
        // Registration with the upgrade center manager happens in initModel.
        UpgradeCenterManager.getInstance().listeners.remove(this);
        SnapshotManager.getInstance().listeners.remove(this);
        SnapshotManager.getInstance().removeAll(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Snapshot callbacks stop while paused; onResume re-adds the listener with a contains
        // check so it is never registered twice.
        SnapshotManager.getInstance().listeners.remove(this);
        SnapshotManager.getInstance().removeAll(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        SnapshotManager snapshotManager = SnapshotManager.getInstance();
        if (!snapshotManager.listeners.contains(this)) {
            snapshotManager.listeners.add(this);
        }
        // Snapshot callbacks were off while paused, so pages are rebound and badges recounted when
        // the fragment returns.
        refreshPages();
        updateHeaderCounts();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Visits only pages whose holders already exist. A holder whose adapter is still null (its
        // page was never selected) is skipped, because the adapter is only created in
        // onPageSelectionChanged.
        for (Map.Entry<Integer, PageHolder> item : pagerAdapter.holders.entrySet()) {
            int index = item.getKey();
            CCIndexPath.CREATOR.create(index, 0);
            PageHolder holder = item.getValue();
            if (holder instanceof UpgradePageHolder) {
                UpgradeCenterAdapter adapter = ((UpgradePageHolder)holder).cameraAdapter;
                if (adapter != null) {
                    adapter.refresh();
                }
            }
        }
        updateHeaderCounts();
    }

    @Override
    public void initModel(Bundle savedInstanceState) {
        // Paired with the removal in onDestroy. The manager's item callbacks further down can
        // reach this fragment from here on.
        UpgradeCenterManager.getInstance().addListener(this);
    }

    /**
     * Returns the id of the activity's selected label, or null when none is selected. Callers pass
     * it to refreshWithQuery as the page filter.
     */
    public static String getActiveLabelId(UpgradeCenterFragment fragment) {
        UpgradeCenterActivity activity = (UpgradeCenterActivity)fragment.requireActivity();
        if (activity != null) {
            Label label = activity.selectedLabel;
            if (label != null) {
                return label.getLabelId();
            }
        }
        return null;
    }

    @Override
    public void onCleared() {
        UpgradeCenterActivity activity = (UpgradeCenterActivity)requireActivity();
        if (activity != null) {
            activity.reloadCameras();
        }
    }

    @Override
    public void onRefresh2() {
        UpgradeCenterActivity activity = (UpgradeCenterActivity)requireActivity();
        if (activity != null) {
            activity.reloadCameras();
        }
        // The refresh has finished: the pull-to-refresh indicator goes.
        hideRefresh();
    }

    /**
     * Serves the single section built in onCreateView. It creates one UpgradePageHolder per page
     * type entry and fans item updates out to every existing holder.
     */
    public class UpgradePagerAdapter extends PagerAdapterBase {
        @Override
        public void onPageScrolled(ViewPager viewPager, int position, float positionOffset, int positionOffsetPixels) {
            // Maps the scroll position to a 0..1 fraction across the header items. With three
            // pages, slideWidth is 1/2, so position 1 with offset 0.5 gives 1.5 × 0.5 = 0.75. The
            // clamp keeps overscroll within range.
            float percent = (float)position + positionOffset;
            int pageCount = pagerAdapter.getSectionEntryCount(0);
            float slideWidth = 1.0f / (float)(pageCount - 1);
            percent *= slideWidth;
            percent = Math.min(1.0f, Math.max(0.0f, percent));
            headerView.updateItemStyles(percent);
        }

        @Override
        public PageHolder createHolder(ViewPager viewPager, CCIndexPath indexPath) {
            // Entries are the UpgradePageType values added in onCreateView; a null entry yields no
            // holder.
            UpgradeCenterItem.UpgradePageType entry = (UpgradeCenterItem.UpgradePageType)entryAt(indexPath);
            if (entry != null) {
                return new UpgradePageHolder(entry);
            }
            return null;
        }

        public void updatePageThumbnail(String itemID, Bitmap thumbnail) {
            // Each page searches only the first section of its adapter for the item with this id.
            // The cell is updated only if one is currently bound in the list. A null thumbnail
            // clears the image after a failed load.
            forEachHolder(new PageVisitor() {
                @Override
                public void visit(CCIndexPath page, PageHolder holder) {
                    if (holder instanceof UpgradePageHolder) {
                        UpgradePageHolder pageHolder = ((UpgradePageHolder)holder);
                        RecyclerView listView = (RecyclerView)pageHolder.findView(ViewIds.recyclerView);
                        UpgradeCenterAdapter adapter = pageHolder.cameraAdapter;
                        if (adapter != null) {
                            int sectionCount = adapter.getSectionCount();
                            UpgradeCenterItem item = null;
                            if (sectionCount > 0) {
                                SectionedAdapter.Section section = (SectionedAdapter.Section)adapter.getSectionForPosition(0);
                                int total = section.getContentItemsTotal();
                                for (int i = 0; i < total; i++) {
                                    UpgradeCenterItem cameraItem = (UpgradeCenterItem)section.get(i);
                                    if (cameraItem.getId().equals(itemID)) {
                                        item = cameraItem;
                                        break;
                                    }
                                }
                            }
                            if (item != null) {
                                ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell cell = adapter.findCellForItem(listView, item);
                                if (cell != null) {
                                    cell.updateSnapshotImage(thumbnail, true);
                                }
                            }
                        }
                    }
                }
            });
        }

        public void updatePageCamera(final UpgradeCenterItem item, final boolean refreshed) {
            // Called on the main thread from onItemRefreshed, for every holder that exists.
            forEachHolder(new PageVisitor() {
                @Override
                public void visit(CCIndexPath page, PageHolder holder) {
                    if (holder instanceof UpgradePageHolder) {
                        UpgradePageHolder pageHolder = ((UpgradePageHolder)holder);
                        RecyclerView listView = (RecyclerView)pageHolder.findView(ViewIds.recyclerView);
                        String labelId = UpgradeCenterFragment.getActiveLabelId(UpgradeCenterFragment.this);
                        UpgradeCenterAdapter adapter = pageHolder.cameraAdapter;
                        if (adapter != null) {
                            // Puts this page's adapter back on its list when the list shows
                            // another adapter but the adapter's state still equals the page type.
                            if (pageHolder.pageType == adapter.state && listView.getAdapter() != adapter) {
                                listView.setAdapter(adapter);
                            }
                            // A refreshed item reloads the whole list with the active label
                            // filter. Otherwise only the visible cell for the item is redrawn, and
                            // only when the adapter state matches the page.
                            if (refreshed) {
                                adapter.refreshWithQuery(labelId);
                            }
                            else if (adapter.state == pageHolder.pageType) {
                                ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell cell = adapter.findCellForItem(listView, item);
                                if (cell != null) {
                                    cell.refreshWithItem(item, true);
                                }
                            }
                        }
                        // Button visibility and enablement depend on the rows and flags just
                        // changed.
                        if (adapter != null) {
                            pageHolder.updateButtons();
                        }
                    }
                }
            });
        }
    }

    /**
     * Per-page state. The adapter is created the first time the page is selected, and allSelected
     * tracks the select-all toggle, starting as true.
     */
    public class UpgradePageHolder extends PageHolder {
        public UpgradeCenterAdapter cameraAdapter = null;
        public boolean allSelected = true;
        public UpgradeCenterItem.UpgradePageType pageType;

        public UpgradePageHolder(UpgradeCenterItem.UpgradePageType entry) {
            super();
            this.pageType = entry;
        }

        @Override
        public View createView(LayoutInflater inflater, ViewGroup container) {
            return inflater.inflate(LayoutIds.upgrade_center_page, container, false);
        }

        @Override
        public void onPageShown(ViewPager viewPager, CCIndexPath indexPath, Object entry) {
            if (cameraAdapter != null) {
                String labelId = UpgradeCenterFragment.getActiveLabelId(UpgradeCenterFragment.this);
                cameraAdapter.refreshWithQuery(labelId);
                updateButtons();
            }
        }

        @Override
        public void onPageSelectionChanged(ViewPager viewPager, CCIndexPath indexPath, Object entry, boolean selected) {
            RecyclerView listView = (RecyclerView)findView(ViewIds.recyclerView);
            // Built once per holder and filtered by the active label; later selection changes
            // reuse it.
            if (cameraAdapter == null) {
                cameraAdapter = new UpgradeCenterAdapter(listView, pageType);
                cameraAdapter.refreshWithQuery(UpgradeCenterFragment.getActiveLabelId(UpgradeCenterFragment.this));
            }

            final CCButton button = (CCButton)findView(ViewIds.bottomButton);
            // setOnClickListener replaces any earlier listener, so rebinding on each selection
            // change does not stack handlers.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only enabled, non-upgrading items count. For example, three items give the
                    // plural message formatted with 3, one gives the single message, and none
                    // shows no dialog.
                    final UpgradeCenterManager.ItemList selected = getSelectedCameras(false);
                    int itemCount = selected.size();
                    if (itemCount > 0) {
                        String title = getString(StringResources.UpgradeCenter_CameraPage_Upgrade_Confirm_Title);
                        String message;
                        if (itemCount == 1) {
                            message = getString(StringResources.UpgradeCenter_CameraPage_Upgrade_Confirm_Message_Single);
                        } else {
                            message = String.format(getString(StringResources.UpgradeCenter_CameraPage_Upgrade_Confirm_Message), itemCount);
                        }
                        showConfirmAlert(title, message, new OkDialog.ResultCallback() {
                            @Override
                            public void onResult(boolean ok) {
                                // The selection was captured before the dialog opened, so the
                                // items prepared are those present at the click.
                                if (ok) {
                                    for (UpgradeCenterItem item : selected) {
                                        UpgradeCenterManager.getInstance().prepareItem(item);
                                    }
                                }
                            }
                        });
                    }
                }
            });

            final IconTextView selectAllButton = (IconTextView)findView(ViewIds.bottomButton2);
            selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the toggle and writes the new flag to every non-upgrading item,
                    // disabled ones included.
                    setSelectionState(!allSelected, selectAllButton, true);
                }
            });

            CCView.skin(button, CCView.BorderColor(), 10.0f, 10, CCView.BorderColor());
            CCView.skin(selectAllButton, CCView.BorderColor(), 10.0f, 10, CCView.BorderColor());

            View bottomLine = findView(ViewIds.bottomLine);
            bottomLine.setBackgroundColor(CCView.BorderColor());

            updateButtons();
        }

        public void setSelectionState(boolean nextState, IconTextView selectAllButton, boolean refresh) {
            // With refresh false only the button label changes; updateButtons uses that path to
            // keep the label in step with allSelected.
            allSelected = nextState;
            if (refresh) {
                // Passing true takes disabled items too, so the flag is written to them as well.
                UpgradeCenterManager.ItemList selected = getSelectedCameras(true);
                for (UpgradeCenterItem cameraItem : selected) {
                    UpgradeCenterManager.getInstance().setItemFlag(cameraItem, allSelected);
                }
            }

            selectAllButton.setText(allSelected ? getResources().getString(StringResources.APP_UPGRADE_CENTER_ACTION_IMAGE_UPGRADABLE_SELECTED) : getResources().getString(StringResources.APP_UPGRADE_CENTER_ACTION_IMAGE_UPGRADABLE_UNSELECTED), TextView.BufferType.NORMAL);
        }

        /**
         * Reads only section 0 and needs cameraAdapter to exist. Example: items A enabled, B
         * disabled and C upgrading give [A] for false and [A, B] for true. An empty section gives
         * an empty list.
         */
        public UpgradeCenterManager.ItemList getSelectedCameras(boolean ignoreDisabled) {
            UpgradeCenterManager.ItemList selected = new UpgradeCenterManager.ItemList();
            if (cameraAdapter.getRowCountForSection(0) > 0) {
                SectionedAdapter.Section section = (SectionedAdapter.Section)cameraAdapter.getSectionForPosition(0);
                int total = section.getContentItemsTotal();
                for (int i = 0; i < total; i++) {
                    UpgradeCenterItem item = (UpgradeCenterItem)section.get(i);
                    if (!item.upgrading && (item.enabled || ignoreDisabled)) {
                        selected.add(item);
                    }
                }
            }

            return selected;
        }

        public final void updateButtons() {
            // The button bar shows only on the upgradable page and only when it has rows.
            boolean isUpgradable = pageType == UpgradeCenterItem.UpgradePageType.UpgradeCenterPageType_UPGRADABLE;
            boolean visible = isUpgradable && (cameraAdapter.getRowCountForSection(0) > 0);
            // Enabled when at least one enabled, non-upgrading item is in the list, whatever the
            // page type.
            boolean enabled = getSelectedCameras(false).size() > 0;

            ConstraintLayout buttonContainer = (ConstraintLayout)findView(ViewIds.buttonContainer);
            View bottomLine = findView(ViewIds.bottomLine);
            CCButton actionButton = (CCButton)findView(ViewIds.bottomButton);
            IconTextView selectAllButton = (IconTextView)findView(ViewIds.bottomButton2);
            ConstraintLayout noCameraView = (ConstraintLayout)findView(ViewIds.noCameraView);

            buttonContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            bottomLine.setVisibility(visible ? View.VISIBLE : View.GONE);
            actionButton.setEnabled(enabled);

            // Every page type shows the empty-state view when section 0 has no rows.
            noCameraView.setVisibility(cameraAdapter.getRowCountForSection(0) > 0 ? View.GONE : View.VISIBLE);

            setSelectionState(allSelected, selectAllButton, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(requireActivity(), "UpgradeCenterFragment", "onCreateView");
        // Without a loaded model no view is built and null is returned.
        if (!isModelLoaded) {
            return null;
        }

        View rootView = inflater.inflate(LayoutIds.upgrade_center_fragment, container, false);

        viewPager = (CCViewPager)rootView.findViewById(ViewIds.viewPager);

        // The order of entries here fixes the badge index used by updateHeaderCounts: 0
        // upgradable, 1 up to date, 2 error.
        if (pagerAdapter == null) {
            pagerAdapter = new UpgradePagerAdapter();
            SectionList sections = new SectionList();
            PageSection section = new PageSection();
            section.addEntry(UpgradeCenterItem.UpgradePageType.UpgradeCenterPageType_UPGRADABLE);
            section.addEntry(UpgradeCenterItem.UpgradePageType.UpgradeCenterPageType_UP_TO_DATE);
            section.addEntry(UpgradeCenterItem.UpgradePageType.UpgradeCenterPageType_ERROR);
            sections.add(section);
            pagerAdapter.setSections(sections);
        }
        // Runs on every view creation, so a kept adapter binds to the newly inflated pager.
        pagerAdapter.attachToPager(viewPager);

        headerView = (UpgradeCenterHeaderView)rootView.findViewById(ViewIds.headerView);
        // The header items mirror the first section's entries; with no sections the header gets
        // null.
        PageSection headerSection = pagerAdapter.sections != null && pagerAdapter.sections.size() > 0 ? (PageSection)pagerAdapter.sections.get(0) : null;
        headerView.setItems(headerSection != null ? headerSection.getEntries() : null, this);

        View line = headerView.findViewById(ViewIds.line);
        line.setBackgroundColor(CCView.BorderColor());

        return rootView;
    }

    public void refreshPages() {
        // Rebinds every page, then recounts the badges so both match the manager's current items.
        pagerAdapter.rebindAll();
        updateHeaderCounts();
    }

    public final void updateHeaderCounts() {
        UpgradeCenterActivity activity = (UpgradeCenterActivity)requireActivity();
        // Counts only when a label is selected; otherwise the badges keep their earlier values.
        // Each list holds the manager's items of one page type for that label, limited to cameras
        // the user has.
        if (activity != null && activity.selectedLabel != null) {
            ArrayList<UpgradeCenterItem> pendingItems = UpgradeCenterManager.getInstance().filterItems(UpgradeCenterItem.UpgradePageType.UpgradeCenterPageType_UPGRADABLE, activity.selectedLabel.getLabelId(), null, UpgradeCenterManager.CameraFilter.USER_DOES_HAVE_CAMERA);
            ArrayList<UpgradeCenterItem> upToDateItems = UpgradeCenterManager.getInstance().filterItems(UpgradeCenterItem.UpgradePageType.UpgradeCenterPageType_UP_TO_DATE, activity.selectedLabel.getLabelId(), null, UpgradeCenterManager.CameraFilter.USER_DOES_HAVE_CAMERA);
            ArrayList<UpgradeCenterItem> errorItems = UpgradeCenterManager.getInstance().filterItems(UpgradeCenterItem.UpgradePageType.UpgradeCenterPageType_ERROR, activity.selectedLabel.getLabelId(), null, UpgradeCenterManager.CameraFilter.USER_DOES_HAVE_CAMERA);
            headerView.setBadgeCount(pendingItems.size(), 0);
            headerView.setBadgeCount(upToDateItems.size(), 1);
            headerView.setBadgeCount(errorItems.size(), 2);
        }
    }

    public final void refreshCamera(UpgradeCenterItem item, boolean hasError) {
        // Cancels any pending snapshot request for the item and evicts its cached thumbnail URL,
        // so the next load fetches a new image.
        SnapshotManager.getInstance().cancelEntry(item.getId());

        Uri thumbImageUri = Uri.parse(item.buildSnapshotUrl(SnapshotManager.ImageSize.THUMBNAIL));
        ImageCache.getInstance().removeView(thumbImageUri, true);

        if (hasError) {
            // With an error, the visible cell's image is cleared by passing a null bitmap.
            pagerAdapter.updatePageThumbnail(item.getId(), null);
        }
    }

    public static void setPageThumbnail(UpgradeCenterFragment fragment, String itemID, Bitmap bitmap) {
        // Forwards to the pager adapter, which updates only a currently bound cell.
        fragment.pagerAdapter.updatePageThumbnail(itemID, bitmap);
    }

    @Override
    public void onBitmapLoaded(final SnapshotManager.SnapshotEntry entry, Bitmap bitmap) {
        // Loads the entry's image into a 16:9 box 720 pixels wide: 720 × 9 / 16 = 405, so the
        // requested size is 720 × 405.
        if (entry != null && entry.key != null && entry.buildUri() != null) {
            Point size = new Point(720, (int)((float)720 * 9.0f / 16.0f ));
            ImageCache.getInstance().load(getContext(), entry.buildUri(), size.x, size.y, new ImageCache.ImageCallback() {

                @Override
                public long getTimestamp() {
                    return 30L;
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    // On success, the bitmap goes into the matching cell and is then passed back
                    // to the entry.
                    setPageThumbnail(UpgradeCenterFragment.this, entry.key, bitmap);
                    entry.onBitmapLoaded(bitmap);
                }

                @Override
                public void onLoadError(Exception e, long timestamp) {
                    // On failure, saveSnapshot is called on the item if the manager still knows
                    // it. The cell image is then cleared and the error is passed to the entry.
                    UpgradeCenterItem item = UpgradeCenterManager.getInstance().findItemById(entry.key);
                    if (item != null) {
                        item.saveSnapshot(SnapshotManager.ImageSize.THUMBNAIL);
                    }
                    setPageThumbnail(UpgradeCenterFragment.this, entry.key, null);
                    entry.onLoadError(e, timestamp);
                }
            });
        }
    }

    @Override
    public void onProgress(int total) {

    }

    @Override
    public void onDimensionsChanged(int width, int height) {

    }

    public static void applyCameraUpdate(UpgradeCenterFragment fragment, UpgradeCenterItem item, boolean removed) {
        // The removed flag becomes refreshCamera's hasError, so true also clears the cell's
        // thumbnail.
        fragment.refreshCamera(item, removed);
    }

    @Override
    public void onEntryUpdated(SnapshotManager.SnapshotEntry entry) {
        UpgradeCenterItem item = UpgradeCenterManager.getInstance().findItemById(entry.key);
        if (item != null) {
            item.saveSnapshot(SnapshotManager.ImageSize.THUMBNAIL);
            // Posted through the view pager so the page work runs on the UI thread. Passing true
            // clears the cell image after the cache eviction.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    applyCameraUpdate(UpgradeCenterFragment.this, item, true);
                }
            });
        }
    }

    @Override
    public void onItemsAdded(UpgradeCenterManager.ItemList cameraItems) {
        // A new item can change any page's list and any badge, so all pages are rebound.
        refreshPages();
    }

    @Override
    public void onItemFinished(UpgradeCenterItem item) {
        refreshPages();
    }

    @Override
    public void onItemRefreshed(final UpgradeCenterItem item, final boolean refreshed) {
        // Posted to the main looper because the work touches views. The item is updated in the
        // pages, then the badges are recounted.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pagerAdapter.updatePageCamera(item, refreshed);
                updateHeaderCounts();
            }
        });
    }

    @Override
    public void onItemsRemoved(UpgradeCenterManager.ItemList removedItems) {
        // Each removed item has its snapshot request cancelled and cached thumbnail evicted before
        // the pages are rebound. Passing false leaves cell images as they are.
        for (UpgradeCenterItem item : removedItems) {
            refreshCamera(item, false);
        }
        refreshPages();
    }

    @Override
    public void onItemUpdated(UpgradeCenterItem item) {
        refreshPages();
    }

    @Override
    public void onItemLoaded(CameraEditAction action) {
        // Success path of the edit started in onItemMessage: the spinner closes with the success
        // text and the fragment stops listening to the sync manager.
        hideBlockingProgress(getString(StringResources.spinner_text_success), null, true);
        SessionManager.instance.syncManager.removeCallback(this);
    }

    @Override
    public void onItemMessage(UpgradeCenterItem item, String password) {
        // Builds the edit request with keys taken from string resources: the item id as hash, its
        // token, the user name and the given password. A blocking spinner then stays up until
        // onItemLoaded or onError closes it.
        HashMap<String, Object> params = new HashMap<>();
        params.put(getResources().getString(StringResources.json_field_camera_hash), item.getId());
        params.put(getResources().getString(StringResources.json_field_camera_token), item.getCameraToken());
        params.put(getResources().getString(StringResources.json_field_camera_username), item.getUserName());
        params.put(getResources().getString(StringResources.json_field_camera_password), password);
        showBlockingProgress(getString(StringResources.spinner_text_updating_password), null, true);
        SessionManager.instance.syncManager.executeActionWithListener("edit", params, this);
    }

    @Override
    public void onActionsReady(CameraEditAction action, ArrayList<String> resultTitles, HashMap<String, Object> resultTypes) {

    }

    @Override
    public void onDataReady(CameraEditAction action, HashMap<String, Object> result) {

    }

    @Override
    public void onFieldClicked(CameraEditAction action, String key) {

    }

    @Override
    public boolean onFieldChanged(String key, String value) {
        // Shows an OK dialog with key as title and value as message. The method always returns
        // true.
        OkDialog.showOkDialog((BaseActivity) requireActivity(), key, value, null);
        return true;
    }

    @Override
    public void onSettingsChanged(CameraEditAction action, HashMap<String, Object> result) {

    }

    @Override
    public void onError(CameraEditAction action, ResultCode code, String title, HashMap<String, Object> userData) {
        // Failure path: the spinner closes with the failure text and a not-authorized alert is
        // shown through onFieldChanged. The callback is then removed, as on success.
        hideBlockingProgress(getString(StringResources.spinner_text_failure), null, true);

        String alertTitle = getResources().getString(StringResources.label_error_password_message);
        String alertMessage = getResources().getString(StringResources.username_recovery_not_authorized);
        onFieldChanged(alertTitle, alertMessage);

        SessionManager.instance.syncManager.removeCallback(this);
    }

    @Override
    public void onErrorMessage(CameraEditAction action, String title) {

    }

    @Override
    public void onTestFailed(CameraEditAction action, HashMap<String, Object> result) {

    }

    @Override
    public void onActionStarted(CameraEditAction action, String title) {

    }

    @Override
    public void onStartActivity(Class cls, Bundle extras) {

    }

    @Override
    public void onBusyChanged(boolean busy, String title) {

    }
}
