package com.fenvotor.android.controller.activity.settings;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;

import app.camera.add.NasSettings;
import app.camera.labels.NasListFragment;
import app.camera.settings.EdgeStorageFragment;
import app.camera.session.SessionManager;
import app.dialog.SelectorDialog;
import app.dialog.TaggedHint;
import app.dialog.TaggedHintList;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.menu.StringSelectorAdapter;

import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.view.CCButton;

/**
 * The account's NAS list (drawer "Edge Storage"), started for result with the selector extras
 * (title "NAS LIST", the names of UserModel.getNasItemList). The selector builds the adapter of
 * names; a NasListFragment shows it (tap: details, long press: remove) and refreshes it through
 * replaceItems. showEditDialog asks for a new NAS and adds it ("nas"/"add_nas").
 */
public class NasListSettingsActivity extends StringSelectorActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (adapter == null) {
            items = new ArrayList<String>();
            adapter = new StringSelectorAdapter(this, items, false, false);
        }
        setContentView(LayoutIds.activity_timeline);
        if (getSupportFragmentManager().findFragmentById(ViewIds.activity_screen_view_pager_parent) == null) {
            NasListFragment fragment = new NasListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(ViewIds.activity_screen_view_pager_parent, fragment).commit();
        }
    }

    public StringSelectorAdapter getAdapter() {
        return adapter;
    }

    /** Shows the new names; the selection is cleared as positions change. */
    public void replaceItems(ArrayList<String> names) {
        adapter.clear();
        if (names != null) {
            adapter.addAll(names);
        }
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
    }

    /**
     * The NAS form, keeping the values already typed in fields. Save closes it and adds the NAS
     * when every field passes the camera's NAS form checks (EdgeStorageFragment.markNasErrors);
     * otherwise the form opens again with the invalid fields marked.
     */
    public void showEditDialog(final StringSelectorActivity activity, TaggedHintList fields) {
        final int white = Color.argb(255, 255, 255, 255);
        String[][] hints = {{"Nas Name", "nas_name"}, {"Nas IP Address", "nas_ip"}, {"Share Name", "share_name"},
                {"Nas User", "nas_user"}, {"Password", "nas_epass"}};
        TaggedHintList list = new TaggedHintList();
        for (String[] hint : hints) {
            TaggedHint field = fields.findByTag(hint[1]);
            list.add(field != null ? field : new TaggedHint(hint[0], "", hint[1], white));
        }
        Button cancelButton = new CCButton(activity);
        Button saveButton = new CCButton(activity);
        final SelectorDialog dialog = SelectorDialog.Companion.show(activity, list, cancelButton, saveButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        TaggedHintList entered = dialog.collectEditTexts();
                        HashMap<String, Object> payload = new HashMap<String, Object>();
                        for (TaggedHint field : entered) {
                            payload.put(field.tag, field.text);
                        }
                        if (EdgeStorageFragment.markNasErrors(entered)) {
                            showEditDialog(activity, entered);
                        } else {
                            NasSettings nas = NasSettings.fromMap(payload);
                            SessionManager.instance.devices.runEdgeStorageCommand(null, "nas", "add_nas",
                                    null, nas.toJson().toString(), false, nas.name, 0);
                        }
                    }
                });
            }
        });
    }
}
