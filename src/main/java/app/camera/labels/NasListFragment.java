/*
 * Lists the user's NAS edge-storage devices. A tap shows a device's details, a long press asks to
 * remove it, and an empty-state layout with an add button appears when there are none. The rows
 * come from the activity's adapter, but row positions are looked up in the user model's NAS item
 * list, so both must hold the same order. Both models are read from the session in onCreateView,
 * which has to run before onResume registers this fragment as edge-storage listener on the camera
 * model and NAS-list listener on the user model. onPause removes both registrations. After a
 * failed operation, or a successful one whose params ask for a refresh, the NAS list is fetched
 * again, and onNasListUpdate replaces the activity's items and updates the empty view.
 */
package app.camera.labels;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseModelFragment;
import app.camera.add.CameraModel;
import app.camera.add.NasList;
import app.camera.add.NasSettings;
import app.camera.session.SessionManager;
import app.dialog.OkDialog;
import app.dialog.TaggedHintList;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.net.ResultCode;
import app.log.AppLogger;

import com.fenvotor.android.controller.activity.settings.NasListSettingsActivity;
import com.fenvotor.android.model.user.UserModel;

import java.util.HashMap;

public class NasListFragment extends BaseModelFragment implements CameraModel.EdgeStorageListener, UserModel.NasListUpdateListener
{
    /**
     * Used only as the log tag in onCreateView.
     */
    public String tag = "Nas List";

    public RelativeLayout emptyLayout = null;

    public Button addButton = null;
    public ListView nasList = null;

    public CameraModel nasManager = null;

    public UserModel userModel = null;

    /**
     * The most recent device details dialog. Each tap replaces the reference.
     */
    public AlertDialog deviceDialog = null;


    /**
     * Models are fetched in onCreateView, because the listeners registered on resume need the
     * session at that point.
     */
    @Override
    public void initModel(Bundle savedInstanceState) {
        // Do nothing here, model is initialized in onCreateView.
    }

    @Override
    public void onPause() {
        super.onPause();

        CameraModel ica = nasManager;
        // This undoes the registration from onResume. onPause assumes onCreateView has already
        // set nasManager and userModel.
        if (ica.edgeStorageListeners.contains(this)) {
            // The membership check avoids removing a listener that was never added.
            ica.edgeStorageListeners.remove(this);
        }

        userModel.removeNasListener(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle bundle)
    {
        AppLogger.log(requireActivity(), tag, "onCreateView");

        View mainLayout;
        mainLayout = inflator.inflate(LayoutIds.activity_nas_list_settings, container, false);
        NasListSettingsActivity act = (NasListSettingsActivity) requireActivity();

        nasList = (ListView) mainLayout.findViewById(ViewIds.nas_list);
        nasList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDeviceInfo(position);
            }
        });
        nasList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The device is taken by row position when the long press happens. This assumes
                // the model's list matches the adapter's order.
                final NasSettings nas = userModel.getNasItemList().get(position);

                showConfirmAlert(getString(StringResources.Edge_Storage_delete_nas_title),
                                 getResources().getString(StringResources.Edge_Storage_delete_nas_description, nas.name),
                                 new OkDialog.ResultCallback() {
                                     @Override
                                     public void onResult(boolean ok) {
                                         if (ok) {
                                             // The item captured when the dialog was opened is
                                             // used, so the device removed is the one named in
                                             // the dialog even if the list changed meanwhile.
                                             NasSettings selected = nas;
                                             if (null != selected) {
                                                 removeNas(selected);
                                             }
                                         }
                                     }
                                 });
                // Returning true consumes the long press, so the tap handler does not also open
                // the details dialog.
                return true;
            }
        });
        // The adapter belongs to the activity, and onNasListUpdate refills it through
        // replaceItems.
        nasList.setAdapter(act.getAdapter());

        emptyLayout = (RelativeLayout)mainLayout.findViewById(ViewIds.no_nas_list_added_layout);
        addButton = (Button)mainLayout.findViewById(ViewIds.no_nas_list_button);
        if (addButton != null) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NasListSettingsActivity act = (NasListSettingsActivity) requireActivity();
                    act.showEditDialog(act, new TaggedHintList());
                }
            });
        }

        // Runs after the list and its adapter are set, and before the models are read, because it
        // only counts adapter rows.
        updateEmptyView();

        SessionManager s = SessionManager.instance;
        // onResume and onPause use these fields without null checks, so this assignment has to
        // happen before either one runs.
        nasManager = s.devices;
        userModel = s.user;

        return mainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        CameraModel ica = nasManager;
        // Registered on each resume, as onPause removes it (a new intent pauses the screen too).
        if (!ica.edgeStorageListeners.contains(this)) {
            ica.edgeStorageListeners.add(this);
        }

        // Added on each resume and removed in the matching onPause.
        userModel.addNasListener(this);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    // Model Listener callbacks.
    ////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * New list is available, reload nas list and refresh views.
     */
    @Override
    public void onNasListUpdate(NasList nl) {
        ((NasListSettingsActivity)requireActivity()).replaceItems(nl.getNasNames());
        // The new item count may switch between the list and the empty-state layout.
        updateEmptyView();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // NAS Add/Update/Remove listener handlers
    ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onEdgeStorageFailure(ResultCode resultCode, HashMap<String, Object> params, String tag) {
        // Need to get a fresh NAS list, so that the device list is updated

        UserModel um = SessionManager.instance.user;
        // Registers this fragment again before asking for a refresh, so the resulting
        // onNasListUpdate reaches this screen. No alert is shown on this path.
        if (null != um) {
            um.addNasListener(this);
            um.refreshNasList();
        }
    }

    @Override
    public void onEdgeStorageSuccess(ResultCode resultCode, HashMap<String, Object> params, String tag) {
        String op_title = getResources().getString(StringResources.Edge_Storage_operation_failed_title);
        String op_message = getResources().getString(StringResources.Edge_Storage_operation_failed_message);

        // Starts from the generic operation strings. When params carry "alert_Title", both title
        // and message are taken from params, and the message is null if "alert_Description" is
        // absent.
        if (params.containsKey("alert_Title")) {
            op_title = (String) params.get("alert_Title");
            op_message = (String) params.get("alert_Description");
        }

        showAlertMessage(op_title, op_message);

        // A NAS was added or removed: fetch the list again so the rows show the change.
        UserModel um = SessionManager.instance.user;
        // Only the presence of "requireRefresh" is checked, not its value.
        if (null != um && params.containsKey("requireRefresh")) {
            um.addNasListener(this);
            um.refreshNasList();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Internal Methods.
    ////////////////////////////////////////////////////////////////////////////////////////////

    public void showDeviceInfo(int position) {
        // The row position indexes the model's list directly, so it must match the adapter's
        // order.
        NasSettings nas = SessionManager.instance.user.getNasItemList().get(position);

        // The message format gets the name, IP, share name and user name, in that order.
        String message = String.format(getString(StringResources.Edge_Storage_device_information_message), nas.name, nas.ip, nas.shareName, nas.user);

        deviceDialog = new AlertDialog.Builder(requireActivity())
                .setTitle(getContext().getString(StringResources.Edge_Storage_device_information_title))
                .setMessage(message)
                .setPositiveButton("Ok", null)
                .show();

        // The dialog's message view exists only after show() has built it, which is why the
        // typeface is set afterwards.
        TextView textView = (TextView)deviceDialog.findViewById(android.R.id.message);
        textView.setTypeface(Typeface.MONOSPACE);

        // Touches outside do not close it, so it closes only through its button or back.
        deviceDialog.setCanceledOnTouchOutside(false);
    }

    public final void removeNas(NasSettings nas) {
        if (null != nas) {
            // Sends a "nas" / "remove_nas" command with the device's JSON form and its name. The
            // list itself is not changed here.
            this.nasManager.runEdgeStorageCommand(null,
                    "nas","remove_nas",
                    null, nas.toJson().toString(), false, nas.name,0);
        }
    }

    public final void updateEmptyView() {
        // Fewer than one adapter row shows the empty layout. The list view's own visibility is not
        // changed.
        emptyLayout.setVisibility((nasList.getAdapter().getCount() < 1) ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getLogTag()
    {
        // Returns null rather than a tag.
        return null;
    }

}
