/*
 * Builds a plain ListView in code, with no layout resource, from the signed-in user's timezones
 * and finishes with RESULT_OK carrying the tapped entry's value. The timezones list and the
 * adapter's names list are filled in the same order, so a row position indexes both.
 */
package com.fenvotor.android.controller.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.base.BaseConnectivityActivity;
import app.camera.session.SessionManager;
import app.ids.AnimRes;
import app.ids.StringResources;

import com.fenvotor.android.model.user.CCTimezone;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the account's timezones (UserModel.getTimezones, from timezones.xml) by name; a tap
 * returns the timezone's value under key_timezone_value.
 */
public class TimezoneSelectActivity extends BaseConnectivityActivity implements AdapterView.OnItemClickListener {
    /**
     * Filled once in onCreate; row positions from the ListView index straight into it, so it must
     * keep the same order as the names handed to the adapter.
     */
    public final List<CCTimezone> timezones = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(StringResources.label_user_settings_select_timezone));
        SessionManager session = SessionManager.instance;
        // Without a session or a user the list stays empty and the screen shows no rows.
        if (session != null && session.user != null) {
            timezones.addAll(session.user.getTimezones());
        }
        ArrayList<String> names = new ArrayList<>();
        for (CCTimezone timezone : timezones) {
            names.add(timezone.name);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent result = new Intent();
        // position is the tapped row; it is valid in timezones because names was built from it one
        // to one.
        result.putExtra(getString(StringResources.key_timezone_value), timezones.get(position).value);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so that this pair of animations replaces the default
        // transition.
        overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
    }
}
