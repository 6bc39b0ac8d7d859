/*
 * Edits one camera group: the group's name sits in an editable field, and a searchable
 * multi-select list shows every camera, with the group's current cameras ticked.
 * updateLogoVisibility builds the screen once the launcher has set cameraGroupItem. It loads
 * selectedCameras from the group's stored members and supplies filtered rows to the selector
 * adapter. The selection callbacks and the select-all toggle keep selectedCameras in step with the
 * list. Every exit goes through onReset, which saves when the name or membership differs. After a
 * save, the screen closes only when the label listener, registered while resumed, reports a
 * successful edit or delete.
 */
package com.fenvotor.android.controller.activity.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.session.SessionManager;
import app.camera.add.Camera2;
import app.camera.add.CameraList;
import app.camera.add.CameraModel;
import app.camera.add.Label;
import app.dialog.OkDialog;
import app.net.ResultCode;
import app.camera.paging.SectionedAdapter;
import app.camera.paging.cameragroup.CameraGroupListItem;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.base.BaseActivity;
import app.base.BaseConnectivityActivity;
import app.camera.labels.CameraSelectorItem;

import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.controller.activity.CCSelectorActivity;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.CCEditText;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.FontFitTextView;
import com.joanzapata.iconify.widget.IconTextView;

import app.log.AppLogger;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

final public class CameraGroupDetailActivity extends BaseConnectivityActivity implements CCSelectorActivity.SelectionListener, UserModel.CameraLabelsUpdateListener {

    /**
     * Holder of launch(); the static start() below forwards to it.
     */
    final public static Companion Companion = new Companion(null);
    /**
     * Group being edited, handed over by the launcher before the screen is built. While it is
     * null, updateLogoVisibility builds nothing and saveChanges only leaves.
     */
    public CameraGroupListItem cameraGroupItem;
    /**
     * Multi-select adapter over the recycler view, created in updateLogoVisibility; until then
     * applyFilter and updateSelectAll leave the list untouched.
     */
    public CCSelectorActivity.CameraSelectorAdapter selector;
    /**
     * Working set of chosen cameras. It starts as a copy of the group's stored members, and the
     * selection callbacks change it. hasChanges compares it with the stored members to decide
     * whether anything needs saving.
     */
    public CameraList selectedCameras;
    /**
     * Property references naming the six bound views, filled in the static block in the order of
     * the Lazy fields below.
     */
    final public static KProperty[] $$delegatedProperties;

    /**
     * Sends the edited group to the user model instead of closing; the screen closes later, when
     * onCameraLabelsUpdate reports a successful EDIT. If the user, the working selection or the
     * group is missing, it leaves at once through the base onReset without saving.
     */
    public final void saveChanges() {
        SessionManager sessionManager = SessionManager.instance;
        UserModel user = null;
        if (sessionManager != null) {
            user = sessionManager.user;
        }

        if (user == null || this.selectedCameras == null || this.cameraGroupItem == null)
        {
            super.onReset();
            return;
        }
        CameraGroupListItem cameraGroupItem1 = this.cameraGroupItem;
        if (cameraGroupItem1 == null)
        {
            Intrinsics.throwNpe();
        }
        Label label = cameraGroupItem1.cameraGroup;
        // The label is replaced only when the field is non-empty and differs from the stored name,
        // and the new Label keeps the old id so the same group is updated. Example: stored
        // "Garage" and field "Yard" give Label("Yard", same id), while an empty field keeps
        // "Garage".
        Editable editable = this.getCameraNameTextField2().getText();
        if (editable != null) {
            CharSequence charSequence = (CharSequence)this.getCameraNameTextField2().getText();
            if (charSequence == null)
            {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkExpressionValueIsNotNull((Object)charSequence, "cameraNameTextField.text!!");

            if (charSequence.length() > 0)
            {
                label = !Intrinsics.areEqual((Object)String.valueOf(this.getCameraNameTextField2().getText()), (Object)label.getLabel()) ? new Label(String.valueOf(this.getCameraNameTextField2().getText()), label.getLabelId()) : label;
            }
        }

        // Membership is sent as one camera hash per selected camera, in selectedCameras order.
        List<String> hashes = new ArrayList<>();
        if (this.selectedCameras == null)
        {
            Intrinsics.throwNpe();
        }

        for (Camera2 cam : this.selectedCameras)
        {
            String hash = cam.getHash();
            Intrinsics.checkExpressionValueIsNotNull((Object)hash,"cam.cameraHash()");
            hashes.add(hash);
        }

        // The screen stays open here; onCameraLabelsUpdate decides what happens once the result is
        // reported.
        user.updateCameraLabel(label, hashes);
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_camera_group_detail;
    }


    /**
     * Nothing is read from the intent; the group arrives through the LabelApplier set up in
     * Companion.launch.
     */
    @Override
    public void handleIntentExtras(Bundle bundle) {
    }

    /**
     * Builds a new list of the group's stored members from the map returned by getCameraMapCopy,
     * keyed by label id. Any missing link yields an empty list rather than null: no session, no
     * device model, no group, no label id, or no entry for that id. Because the result is a fresh
     * list, callers can change it without changing the map's own list.
     */
    public final CameraList getLabelCameras() {
        CameraList cameras = new CameraList();
        CameraModel cameraModel;
        HashMap<String, CameraList> hashMap;
        SessionManager sessionManager = SessionManager.instance;
        if (sessionManager != null) {
            cameraModel = sessionManager.devices;
        } else {
            cameraModel = null;
        }

        if (cameraModel != null)
        {
            hashMap = cameraModel.getCameraMapCopy();
        }
        else
        {
            hashMap = null;
        }

        if (hashMap != null)
        {
            CameraGroupListItem cameraGroupListItem  = cameraGroupItem;

            if (cameraGroupListItem != null)
            {
                Label label = cameraGroupListItem.cameraGroup;
                String labelId = null;
                if (label != null) {
                    labelId = label.getLabelId();
                }

                if (labelId != null)
                {
                    CameraList labelCameras = hashMap.get(labelId);
                    if (labelCameras != null) {
                        cameras.addAll(labelCameras);
                    }
                }
            }
        }

        return cameras;
    }

    /**
     * True when the name or the membership differs from what is stored; onReset uses it to choose
     * between saving and leaving.
     */
    public final boolean isDirty() {
        return this.isNameChanged() || this.hasChanges();
    }

    /**
     * An empty field counts as unchanged, matching saveChanges, which keeps the old name in that
     * case. The comparison is case-sensitive: with "Garage" stored, an empty field gives false and
     * "garage" gives true.
     */
    public final boolean isNameChanged() {
        Editable editable;
        editable = this.getCameraNameTextField2().getText();

        if (editable != null)
        {
            CharSequence charSequence = (CharSequence)this.getCameraNameTextField2().getText();
            if (charSequence == null)
            {
                Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull((Object)charSequence, "cameraNameTextField.text!!");
            if (charSequence.length() > 0)
            {
                String name = String.valueOf(this.getCameraNameTextField2().getText());
                CameraGroupListItem cameraGroupListItem = this.cameraGroupItem;
                if (cameraGroupListItem == null)
                {
                    Intrinsics.throwNpe();
                }

                if (!Intrinsics.areEqual((Object)name, (Object)cameraGroupListItem.cameraGroup.getLabel()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares the working selection with a freshly read member list through null-safe equality.
     * The result therefore depends on how CameraList defines equals, including whether order
     * counts.
     */
    public final boolean hasChanges()
    {
        CameraList labelCam = this.getLabelCameras();
        return !Intrinsics.areEqual(this.selectedCameras, labelCam);
    }

    /**
     * Builds selector rows from every known camera, sorted by name, each flagged with whether it
     * is in selectedCameras. A null or empty text keeps every camera; otherwise only names
     * containing the text, ignoring case, are kept. It returns an empty set while selectedCameras
     * is null, so that field must be loaded first.
     */
    public final CCSelectorActivity.SelectorItems filterCameras(String text)
    {
        CameraModel cameraModel = null;
        CameraList allCams = null;

        CCSelectorActivity.SelectorItems cameraFilter = new CCSelectorActivity.SelectorItems();
        SessionManager sessionManager = SessionManager.instance;

        if (sessionManager != null)
        {
            cameraModel = sessionManager.devices;
        }

        if (cameraModel != null)
        {
            allCams = cameraModel.cameraList;
        }

        if (allCams != null)
        {
            // Copies into a new list so that sorting does not reorder the device model's own list.
            CameraList cameraList = new CameraList();
            cameraList.clear();
            cameraList.addAll(allCams);
            cameraList.sortByName();
            if (this.selectedCameras != null)
            {
                for (Camera2 cam : cameraList)
                {
                    String name  = cam.getName();
                    // The row's selected flag comes from membership in the working selection.
                    Boolean selected = this.selectedCameras != null ? this.selectedCameras.contains(cam) : null;

                    if (selected != null)
                    {
                        if ((text != null) && text.length() > 0)
                        {
                            // The text is quoted, so characters such as "." or "(" match
                            // literally. For example, "fr" keeps "Front Door" and "Garage Front"
                            // but drops "Yard".
                            if  (Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE).matcher(name).find())
                            {
                                Intrinsics.checkExpressionValueIsNotNull((Object)cam,"camera");
                                cameraFilter.add(new CameraSelectorItem(selected, cam));
                            }
                        }
                        else
                        {
                            Intrinsics.checkExpressionValueIsNotNull((Object)cam,"camera");
                            cameraFilter.add(new CameraSelectorItem(selected, cam));
                        }
                    }
                }
            }
        }

        return cameraFilter;
    }


    /**
     * Installs a custom toolbar: a back chevron on the left and a trash icon on the right. The
     * badge, the second right button and the group selector are hidden, and the window title is
     * cleared so only the custom title shows.
     */
    @Override
    public void setupActionBar(ActionBar actionBar)
    {
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, which makes the custom view set on the next
            // line visible.
            actionBar.setDisplayOptions(16);
            actionBar.setCustomView(LayoutIds.upgrade_center_toolbar);
            View view = actionBar.getCustomView().findViewById(ViewIds.back_button);
            Intrinsics.checkExpressionValueIsNotNull((Object)view,"actionBar.customView.fin…iewById(R.id.back_button)");
            IconTextView iconTextView = (IconTextView)view;
            iconTextView.setText(this.getString(StringResources.fa_chevron_left), TextView.BufferType.NORMAL);
            view = actionBar.getCustomView().findViewById(ViewIds.badgeIcon);
            Intrinsics.checkExpressionValueIsNotNull((Object)view,"badgeIcon");
            // 8 is View.GONE, so the badge takes no space in the toolbar.
            view.setVisibility(8);
            iconTextView.setOnClickListener((View.OnClickListener)(new View.OnClickListener()
            {
                @Override
                public final void onClick(View it)
                {
                    // The toolbar back goes through the same dirty check as the hardware back key.
                    onReset();
                }
            }));
            view = actionBar.getCustomView().findViewById(ViewIds.right_button);
            Intrinsics.checkExpressionValueIsNotNull((Object)view,"actionBar.customView.fin…ewById(R.id.right_button)");
            iconTextView = (IconTextView)view;
            iconTextView.setText(this.getString(StringResources.fa_trash_o), TextView.BufferType.NORMAL);
            iconTextView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                @Override
                public final void onClick(View it)
                {
                    // Only asks for confirmation; the removal happens in the dialog callback.
                    confirmDelete();
                }
            }));
            view = actionBar.getCustomView().findViewById(ViewIds.right_button_2);
            Intrinsics.checkExpressionValueIsNotNull((Object)view,"actionBar.customView.fin…ById(R.id.right_button_2)");
            view.setVisibility(8);
            TextView textView = (TextView)actionBar.getCustomView().findViewById(ViewIds.title);

            if (textView != null)
            {
                String label =  this.getString(StringResources.camera_label_details_title);
                textView.setText(label);
            }

            view = actionBar.getCustomView().findViewById(ViewIds.groupSelectorIcon);
            Intrinsics.checkExpressionValueIsNotNull((Object)view,"actionBar.customView.fin…d(R.id.groupSelectorIcon)");
            view.setVisibility(8);
            this.setTitle("");
        }
    }

    /**
     * Registers for label update results only while resumed, paired with the removal in
     * onPauseChanged; a result reported while paused does not reach this screen.
     */
    @Override
    public void onResumeChanged(boolean isResumed) {
        super.onResumeChanged(isResumed);
        SessionManager sessionManager = SessionManager.instance;
        if (sessionManager != null)
        {
            UserModel user = sessionManager.user;
            if (user != null)
            {
                user.addCameraLabelsUpdateListener(this);
            }
        }
    }

    @Override
    public void onPauseChanged(boolean isPaused) {
        super.onPauseChanged(isPaused);
        SessionManager sessionManager = SessionManager.instance;
        if (sessionManager != null)
        {
            UserModel user = sessionManager.user;
            if (user != null)
            {
                user.removeCameraLabelsUpdateListener(this);
            }
        }
    }

    /**
     * A successful EDIT or DELETE leaves through the base onReset, skipping the dirty check; any
     * other success type is ignored. On failure an alert is shown: OK after a failed delete closes
     * the screen (listener type 0), while OK after a failed edit keeps it open for another try
     * (type 1). A null update type shows nothing.
     */
    @Override
    public void onCameraLabelsUpdate(ResultCode resultCode, UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType updateTypeResult, Label label)
    {
        if (resultCode == ResultCode.SUCCESS)
        {
            if (updateTypeResult != null)
                switch (updateTypeResult)
                {
                    case DELETE:
                    case EDIT:
                        super.onReset();
                        return;
                    default:
                        return;
                }
        }

        String title;
        String text;
        CameraGroupDetailClickListener acceptListener = null;

        if (updateTypeResult != null)
        {
            switch (updateTypeResult)
            {
                case DELETE:
                    title = this.getString(StringResources.sDeleteErrorTitle);
                    text = this.getString(StringResources.sDeleteLabelErrorMessage);
                    acceptListener = new CameraGroupDetailClickListener(0, this);
                    break;
                case EDIT:
                    title = this.getString(StringResources.sEditErrorTitle);
                    text = this.getString(StringResources.sEditLabelErrorMessage);
                    acceptListener = new CameraGroupDetailClickListener(1, this);

                    break;
                default:
                    return;
            }

            this.showAlert(title, text, acceptListener);
        }
    }


    /**
     * Asks for confirmation and, on OK, asks the user model to remove the group; the screen then
     * closes through onCameraLabelsUpdate on success. Cancel does nothing, and a missing session
     * or user silently skips the removal.
     */
    public final void confirmDelete()
    {
        String title;
        String text;
        OkDialog.ResultCallback acceptListener;


        title = this.getString(StringResources.sAlertDeleteCameraLabel);
        text = this.getString(StringResources.sAlertCameraLabelWillBeDeleted);

        acceptListener = new OkDialog.ResultCallback() {
            @Override
            public void onResult(boolean ok)
            {
                if (ok)
                {
                    SessionManager sessionManager = SessionManager.instance;

                    if (sessionManager != null)
                    {
                        UserModel user = sessionManager.user;

                        if (user != null)
                        {
                            CameraGroupListItem cameraLabel = CameraGroupDetailActivity.this.getCameraLabel();

                            user.removeCameraLabel(cameraLabel != null ? cameraLabel.cameraGroup : null);
                        }
                    }
                }
            }
        };


        this.showConfirmAlert(title, text , acceptListener);
    }

    /**
     * Sets the toggle's state and its check-box icon. With updateCams, it also selects or
     * deselects every entry the adapter holds in section 0; with updateCams false, only the button
     * changes.
     */
    public final void updateSelectAll(boolean selected, boolean updateCams)
    {
        getSelectToggleButton().setSelected(selected);
        IconTextView view;
        if (getSelectToggleButton().isSelected())
        {
            view = getSelectToggleButton();
            // Icon-font markup for the ticked box; the empty box is set in the other branch.
            view.setText("{fa-check-square-o}", TextView.BufferType.NORMAL);
        }
        else
        {
            view = getSelectToggleButton();
            view.setText("{fa-square-o}", TextView.BufferType.NORMAL);
        }

        if (updateCams)
        {
            SectionedAdapter adapter = this.selector;
            if (adapter != null)
            {

                List<Object> entriesForSection;
                if ((entriesForSection = adapter.entriesForSection(0)) != null)
                {
                    for (Object obj : entriesForSection)
                    {
                        if (selected)
                        {
                            adapter.selectItem(obj, true);
                        }
                        else
                        {
                            adapter.deselectItem(obj, true);
                        }
                    }
                }
            }
        }
    }


    /**
     * The four getters below read the Lazy fields declared further down and cast the bound view to
     * its type; a Lazy yields the same view on each later call.
     */
    final public FontFitTextView getCameraNameLabel2()
    {
        Lazy cameraNameLabel;
        cameraNameLabel = this.cameraNameLabelLazy;
        return (FontFitTextView) cameraNameLabel.getValue();
    }

    final public CCEditText getCameraNameTextField2() {

        Lazy cameraNameTextField;
        cameraNameTextField = this.cameraNameTextFieldLazy;
        return (CCEditText) cameraNameTextField.getValue();

    }

    final public EditText getSearchBar() {

        Lazy searchbar;
        searchbar = this.searchbarLazy;
        return (EditText) searchbar.getValue();

    }

    final public IconTextView getSelectToggleButton() {

        Lazy selecttogglebutton;
        selecttogglebutton = this.selecttogglebuttonLazy;
        return (IconTextView) selecttogglebutton.getValue();

    }

    /**
     * Removes the tapped camera from the working selection. The adapter row must resolve to a
     * CameraSelectorItem with a camera; anything else, a null adapter or a camera not in the set
     * changes nothing.
     */
    @Override
    public void onItemDeselected(CCIndexPath indexPath, CCSelectorActivity.CameraSelectorAdapter adapter)
    {

        if (this.selectedCameras != null)
        {

            Object itemObj = null;
            if (adapter != null)
            {
                itemObj = adapter.objectAtIndexPath(indexPath);
            }

            CameraSelectorItem item = itemObj instanceof CameraSelectorItem ? (CameraSelectorItem) itemObj : null;
            if ((item != null ? item.camera : null) != null)
            {
                {
                    if (this.selectedCameras.contains(item.camera))
                    {
                        CameraList arrayList = this.selectedCameras;
                        Camera2 camera = item.camera;
                        arrayList.remove(camera);
                    }
                }
            }
        }
    }

    /**
     * Selection is tracked item by item in onItemSelected and onItemDeselected, so the batch
     * result needs no handling here.
     */
    @Override
    public void onSelectionResult(ArrayList arrayList, HashMap hashMap)
    {
        /* Nothing */
    }

    /**
     * Adds the tapped camera; the contains check keeps the set free of duplicates, so ticking a
     * camera that is already chosen changes nothing.
     */
    @Override
    public void onItemSelected(CCIndexPath indexPath, CCSelectorActivity.CameraSelectorAdapter adapter)
    {
        if (this.selectedCameras != null)
        {
            Object itemObj = null;
            if (adapter != null)
            {
                itemObj = adapter.objectAtIndexPath(indexPath);
            }

            CameraSelectorItem item = itemObj instanceof CameraSelectorItem ? (CameraSelectorItem) itemObj : null;

            if ((item != null ? item.camera : null) != null)
            {

                if (!this.selectedCameras.contains(item.camera))
                {
                    CameraList arrayList = this.selectedCameras;
                    Camera2 camera = item.camera;
                    arrayList.add(camera);
                }
            }
        }
    }

    /**
     * Replaces the list rows with those matching the search text; runs on each change of the
     * search bar and does nothing until the adapter exists.
     */
    public final void applyFilter(String text)
    {
        if (this.selector != null)
        {
            this.selector.setItems(this.filterCameras(text));
        }
    }

    /**
     * Both exits, the toolbar back and the hardware back, pass here. With unsaved changes it saves
     * and waits for the update result instead of closing; otherwise it leaves at once. Example:
     * after a rename, saveChanges runs and the screen stays until onCameraLabelsUpdate reports
     * EDIT success.
     */
    @Override
    public void onReset() {
        if (this.isDirty()) {
            this.saveChanges();
        } else {
            super.onReset();
        }
    }

    /** The phone's back leaves as the toolbar's does. */
    @Override
    public void onBackPressed() {
        onReset();
    }

    static {
        $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CameraGroupDetailActivity.class), "cameraNameLabel", "getCameraNameLabel()Lcom/fenvotor/android/view/FontFitTextView;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CameraGroupDetailActivity.class), "cameraNameTextField", "getCameraNameTextField()Lcom/fenvotor/android/view/CCEditText;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CameraGroupDetailActivity.class), "line", "getLine()Landroid/view/View;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CameraGroupDetailActivity.class), "searchbar", "getSearchbar()Landroid/widget/EditText;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CameraGroupDetailActivity.class), "selecttogglebutton", "getSelecttogglebutton()Lcom/joanzapata/iconify/widget/IconTextView;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CameraGroupDetailActivity.class), "recyclerview", "getRecyclerview()Landroidx/recyclerview/widget/RecyclerView;"))};
    }

    /**
     * Each Lazy is tied to a view id of this activity; the getters above cast its value to the
     * expected view type.
     */
    final public Lazy cameraNameLabelLazy = AppLogger.bindView(this, ViewIds.cameraNameLabel);
    final public Lazy cameraNameTextFieldLazy = AppLogger.bindView(this, ViewIds.cameraNameTextField);
    final public Lazy lineLazy = AppLogger.bindView(this, ViewIds.line);
    final public Lazy searchbarLazy = AppLogger.bindView(this, ViewIds.searchbar);
    final public Lazy selecttogglebuttonLazy = AppLogger.bindView(this, ViewIds.selecttogglebutton);
    final public Lazy recyclerviewLazy = AppLogger.bindView(this, ViewIds.recyclerview);

    /**
     * Accessor pair for cameraGroupItem, used by the launcher's applier and the delete callback.
     */
    final public CameraGroupListItem getCameraLabel() {
        return this.cameraGroupItem;
    }

    final public void setCameraLabel(CameraGroupListItem item) {
        this.cameraGroupItem = item;
    }

    public static final class Companion {
        /**
         * Starts this screen from the group list with a transition and hands over the group
         * through a LabelApplier. The applier ignores activities of any other type, and a null
         * launcher or item starts nothing.
         */
        final public void launch(CameraGroupListActivity activity, CameraGroupListItem item) {

            if  ((activity != null) && (item != null))
            {
                activity.startActivityWithTransition(CameraGroupDetailActivity.class, new LabelActions.LabelApplier() {
                    @Override
                    public void apply(BaseActivity baseActivity) {
                        CameraGroupDetailActivity detailActivity = (CameraGroupDetailActivity) (!(baseActivity instanceof CameraGroupDetailActivity)
                                ? null : baseActivity);
                        if (detailActivity != null) {
                            detailActivity.setCameraLabel(item);
                        }
                    }
                });
            }
        }

        public Companion(DefaultConstructorMarker marker) {
        }

    }

    /**
     * Builds the whole screen when a group has been handed over; without one, the views keep their
     * layout defaults. Order matters: selectedCameras is loaded before filterCameras is called,
     * because that method returns no rows while the field is null.
     */
    @Override
    public void updateLogoVisibility()
    {
        super.updateLogoVisibility();
        CameraGroupListItem cameraLabel = this.getCameraLabel();

        if (cameraLabel != null)
        {
            /* Set up layout [cameraNameLabel] and [cameraNameTextField]*/
            this.getCameraNameLabel2().setText(this.getString(StringResources.groupNameTitle));
            this.getCameraNameLabel2().setTextColor(CCView.BodyTextColor());
            CCView.resizeText(this.getCameraNameLabel2(), 20);

            // The field is prefilled with the stored name, so isNameChanged stays false until the
            // user edits it.
            this.getCameraNameTextField2().setText(cameraLabel.cameraGroup.getLabel());
            this.getCameraNameTextField2().setTextColor(CCView.BodyTextColor());
            CCView.resizeText(this.getCameraNameTextField2(), 20);

            this.getCameraNameTextField2().setHint(this.getString(StringResources.groupScreenGroupNameHint));
            // 6 is EditorInfo.IME_ACTION_DONE, which gives the keyboard a Done key.
            this.getCameraNameTextField2().setImeOptions(6);
            this.getCameraNameTextField2().setSingleLine(true);
            CCView.skin(this.getCameraNameTextField2());

            /* Set up layout of line */
            CCView.resizeHeight((View) this.lineLazy.getValue(), 4);
            ((View) this.lineLazy.getValue()).setBackgroundColor(CCView.BorderColor());

            /* Set up layout of searchBar */
            this.getSearchBar().setHint(this.getString(StringResources.groupScreenSearchHint));
            CCView.resizeHeight(this.getSearchBar(), 44);


            /*Set up layout of selectAllToggle button */
            CCView.resizeView(getSelectToggleButton(), 44, 44);
            this.getSelectToggleButton().setTextColor(CCView.BodyTextColor());

            CCView.skin(this.getSearchBar());
            CCView.skin(this.getSelectToggleButton());



            CCView.resizeText(this.getSelectToggleButton(), 25);
            CCView.resizeText(this.getSearchBar(), 20);

            CCView.skin((RecyclerView) this.recyclerviewLazy.getValue());

            // Starts the toggle unticked without changing any camera selection.
            this.updateSelectAll(false, false);
            this.getSelectToggleButton().setOnClickListener((View.OnClickListener)(new View.OnClickListener()
            {
                @Override
                public final void onClick(View it) {
                    CameraGroupDetailActivity activity = CameraGroupDetailActivity.this;
                    // Flips the toggle and applies the new state to the cameras in the list.
                    activity.updateSelectAll(CameraGroupDetailActivity.getSelectAllButton(activity).isSelected() == false, true);
                }
            }));


            // A fresh list of the stored members, so selection changes never touch the model's
            // lists before a save.
            this.selectedCameras = this.getLabelCameras();

            CCSelectorActivity.SelectorConfig selectorInfo = CCSelectorActivity.SelectorConfig.create();
            CCSelectorActivity.SelectorItems possibleCameras = this.filterCameras((String) null);
            selectorInfo.listener = (CCSelectorActivity.SelectionListener)(this);
            selectorInfo.items = possibleCameras;
            selectorInfo.extras = null;

            // Multi-select adapter over the recycler view; search text changes replace its items
            // through applyFilter.
            this.selector = new CCSelectorActivity.CameraSelectorAdapter((RecyclerView) this.recyclerviewLazy.getValue(), SectionedAdapter.SelectionMode.MULTI);
            this.getSearchBar().addTextChangedListener((TextWatcher)(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    Intrinsics.checkParameterIsNotNull(s, "s");
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    Intrinsics.checkParameterIsNotNull(s, "s");
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Intrinsics.checkParameterIsNotNull(s, "s");
                    // Refilters on every keystroke; clearing the search text lists all cameras
                    // again.
                    applyFilter(s.toString());
                }
            }));
            this.getSearchBar().setImeOptions(6);
        }
    }


    /**
     * Opens the detail screen of a group from the group list (Kotlin callers cannot reach the
     * Companion field, which shares its name with the nested class).
     */
    public static final void start(CameraGroupListActivity activity, CameraGroupListItem item) {
        Companion.launch(activity, item);
    }

    /**
     * Static accessor used by the toggle's click listener.
     */
    public static final IconTextView getSelectAllButton(CameraGroupDetailActivity $this) {
        return $this.getSelectToggleButton();
    }

    /**
     * Leaves through the base onReset, skipping this class's save-on-dirty override; called from
     * the OK of a failed-delete alert.
     */
    public static final void navigateBackSuper(CameraGroupDetailActivity $this) {
        $this.superOnReset();
    }

    // Leaves the screen without the unsaved-changes check done in onReset()
    private void superOnReset() {
        super.onReset();
    }

    /**
     * What a launcher hands over to the next activity: ActivityTracker applies the pending
     * LabelApplier to the first activity created after startActivityWithTransition.
     */
    public static final class LabelActions {
        public interface LabelApplier extends FenvotorApplication.Marker {
            void apply(BaseActivity activity);
        }
    }
}

/**
 * OK of a failed-update alert. Type 0 closes the screen, and any other type only dismisses the
 * alert.
 */
final class CameraGroupDetailClickListener implements View.OnClickListener {
    private final int type;
    private final CameraGroupDetailActivity activity;

    CameraGroupDetailClickListener(int type, CameraGroupDetailActivity activity) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch(this.type) {
            case 1:
            default:
                break;
            // Type 0 is used after a failed delete, so closing here skips the save that onReset
            // would attempt with unsaved edits.
            case 0:
                CameraGroupDetailActivity.navigateBackSuper(this.activity);
        }

    }
}
