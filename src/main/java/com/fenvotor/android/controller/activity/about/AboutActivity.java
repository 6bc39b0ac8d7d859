package com.fenvotor.android.controller.activity.about;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import app.base.BaseDrawerActivity;
import app.about.AboutFragment;
import app.ids.ViewIds;

import app.log.AppLogger;

import e.k.a.o;

public class AboutActivity extends BaseDrawerActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.log(this, "AboutAcitivty", "onCreateView");
        super.onCreate(savedInstanceState);
        // The fragment manager is queried first so that a fragment restored by the system is
        // reused instead of a second one being created.
        Fragment fragment = (AboutFragment) j().a(ViewIds.frame_container);
        if (fragment == null) {
            fragment = new AboutFragment();
            fragment.f(new Bundle());
        }
        // The fragment is added only on a fresh start; after recreation the restored fragment is
        // already attached.
        if (savedInstanceState == null) {
            o transaction = j().a();
            transaction.a(ViewIds.frame_container, fragment);
            transaction.a();
        }
    }

    @Override
    public BaseDrawerActivity.SideMenuCellType getCurrentCellType() {
        return BaseDrawerActivity.SideMenuCellType.SideMenuCellType_About;
    }

    @Override
    public void hideRefresh() {
        ((AboutFragment) j().a(ViewIds.frame_container)).hideRefresh();
    }

    @Override
    public void showRefresh() {
        ((AboutFragment) j().a(ViewIds.frame_container)).showRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar bar = getActionBar();
        if (bar != null) {
            // Visibility 8 is View.GONE, so these action-bar buttons take no space on this screen.
            bar.getCustomView().findViewById(ViewIds.right_button).setVisibility(8);
            bar.getCustomView().findViewById(ViewIds.right_button_2).setVisibility(8);
            bar.getCustomView().findViewById(ViewIds.groupSelectorIcon).setVisibility(8);
        }
        return super.onCreateOptionsMenu(menu);
    }
}
