/*
 * Shows the signed-in user's notification email addresses as a selectable list and tells the
 * hosting activity whether delete should be enabled. onCreate copies the addresses from the
 * session's user model into the emails field, and that list instance is handed to the adapter.
 * Later model updates and errors clear and refill it in place, notify the adapter, toggle the
 * empty-state text and hide the progress overlay. Model listeners are added in onResume and
 * removed in onPause. The valid flag, decided once in onCreate, stops the view from being built
 * and listeners from being attached when no session or user model exists.
 */
package app.camera.labels;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.base.BaseSelectorFragment;
import app.camera.session.SessionManager;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.menu.CheckableTextAdapter;
import app.net.ResultCode;
import app.log.AppLogger;

import com.fenvotor.android.controller.activity.settings.EditNotificationEmailsActivity;
import com.fenvotor.android.model.user.UserModel;

import java.util.ArrayList;
import java.util.List;

public class EditNotificationEmailsFragment extends BaseSelectorFragment
    implements UserModel.UserModelUpdateListener, UserModel.UserModelErrorListener, CheckableTextAdapter.SelectionListener {

    /**
     * Holds -1 when nothing is selected. onCreateView copies it into the adapter, and
     * reportSelection refreshes it from the adapter.
     */
    public int selectedPosition = -1; // Used to preserve selection
    public boolean valid = false;

    public UserModel userModel = null;

    public ListView listView = null;
    public CheckableTextAdapter adapter = null;
    public TextView emptyText = null;

    public List<String> emails = new ArrayList<String>();

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Lifecycle callbacks
    ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.log(requireActivity(), "EditNotificationEmailsFragment", "onCreate");
        // A retained instance keeps emails, selectedPosition and userModel when the activity is
        // recreated, so the selection can be put back on the new adapter.
        setRetainInstance(true);

        // Starts true, and each branch that finds no session or no user model clears it.
        valid = true;
        SessionManager sm = SessionManager.instance;
        if (null != sm) {
            userModel = sm.user;
            if (null != userModel) {
                emails.clear();
                // The addresses are copied into this fragment's own list, so the screen only shows
                // model changes after onUserModelUpdate refills it.
                emails.addAll(userModel.getUser().getNotificationEmails());
            } else {
                AppLogger.log(requireActivity(), "EditNotificationEmailsFragment", "Null user model");
                valid = false;
            }
        } else {
            AppLogger.log(requireActivity(), "EditNotificationEmailsFragment", "Null model");
            valid = false;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        AppLogger.log(requireActivity(), "EditNotificationEmailsFragment", "onResume");
        super.onResume();

        // Without a user model there is nothing to listen to or report, so nothing more is done.
        if (!valid) { return; }
        userModel.addErrorListener(this);
        userModel.addUpdateListener(this);

        // While a change is still pending on the model, the processing banner is shown. Otherwise
        // it is hidden.
        if (userModel.isProcessingChange()) {
            showBlockingProgress(getString(StringResources.label_add_camera_processing), null, true);
        } else {
            hideBlockingProgress(null, null, true);
        }

        // Brings the activity's delete button in line with the adapter's selection each time the
        // screen returns.
        reportSelection();
    }

    @Override
    public void onPause() {
        AppLogger.log(requireActivity(), "EditNotificationEmailsFragment", "onPause");
        super.onPause();
        if (!valid) { return; }
        userModel.removeErrorListener(this);
        userModel.removeUpdateListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.log(requireActivity(), "EditNotificationEmailsFragment", "onCreateView");

        // With no view, adapter stays null and the screen is empty.
        if (!valid) { return null; }

        View layout = inflater.inflate(LayoutIds.layout_basic_list_view_spinner, container, false /* attachToRoot */);

        listView = (ListView) layout.findViewById(ViewIds.basic_list_view);

        adapter = new CheckableTextAdapter(requireActivity(), emails, false, this);
        // Puts back the selection kept across view rebuilds; -1 leaves nothing checked.
        adapter.selectedIndex = selectedPosition;

        emptyText = (TextView) layout.findViewById(ViewIds.basic_list_view_text_view);
        if (emptyText != null) {
            Resources res = requireActivity().getResources();
            emptyText.setText(res.getString(StringResources.label_user_settings_notification_emails_none_set));
        }
        // Must come after the adapter is created, because updateEmptyState ends in
        // reportSelection, which reads the adapter.
        updateEmptyState();

        if (null != adapter) {
            listView.setAdapter(adapter);
        }

        requireActivity().setTitle(getResources().getString(StringResources.label_user_settings_notification_emails));

        return layout;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Model callbacks.
    ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onUserModelUpdate() {
        // Reloads from the model rather than patching the list, so additions and removals show
        // alike.
        emails.clear();
        emails.addAll(userModel.getUser().getNotificationEmails());
        adapter.notifyDataSetChanged();

        updateEmptyState();
        hideBlockingProgress(null, null, true);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Responder callbacks.
    ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onUserModelError(ResultCode resultCode) {
        // An error is handled like an update: the list shows whatever the model now holds, and the
        // overlay is dismissed so the screen is usable again.
        onUserModelUpdate();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // CheckableTextAdapter.SelectionListener callback
    ////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * CheckableTextAdapter maintains its own selection.
     * We keep track of it here and let the activity know whether something is currently selected.
     */
    public void reportSelection() {
        AppLogger.log(requireActivity(), "EditNotificationEmailsFragment", "reportSelection");
        EditNotificationEmailsActivity act = (EditNotificationEmailsActivity)requireActivity();

        // A null selected item means no row is checked, and delete is disabled.
        if (adapter.getSelectedItem() != null) {
            selectedPosition = adapter.selectedIndex;
            act.setDeleteEnabled(true);
        } else {
            act.setDeleteEnabled(false);
            selectedPosition = -1;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Internal Methods
    ////////////////////////////////////////////////////////////////////////////////////////////

    public final void updateEmptyState() {
        // An empty list shows the "none set" text in place of the list view. Either view may be
        // null, so each is checked before use.
        if (emails.size() < 1) {
            if (null != emptyText) { emptyText.setVisibility(View.VISIBLE); }
            if (null != listView) { listView.setVisibility(View.GONE); }
        } else {
            if (null != emptyText) { emptyText.setVisibility(View.GONE); }
            if (null != listView) { listView.setVisibility(View.VISIBLE); }
        }
        // The number of rows may have changed, so the delete state is reported again.
        reportSelection();
    }

}
