/*
 * Hosts an AboutFragment in the drawer layout's frame container and marks About as the current
 * side menu entry. onCreate adds the fragment only on a fresh start, and the refresh methods
 * forward to whichever AboutFragment the container holds.
 */
package com.fenvotor.android.controller.activity.about;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import app.base.BaseDrawerActivity;
import app.about.AboutFragment;
import app.ids.ViewIds;

import app.log.AppLogger;

import androidx.fragment.app.FragmentTransaction;

public class AboutActivity extends BaseDrawerActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.log(this, "AboutAcitivty", "onCreateView");
        super.onCreate(savedInstanceState);
        // An existing fragment is reused when the fragment manager already holds one in the
        // container.
        Fragment fragment = (AboutFragment) getSupportFragmentManager().findFragmentById(ViewIds.frame_container);
        if (fragment == null) {
            fragment = new AboutFragment();
            fragment.setArguments(new Bundle());
        }
        // After a restore the fragment manager re-attaches the saved fragment itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(ViewIds.frame_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public BaseDrawerActivity.SideMenuCellType getCurrentCellType() {
        return BaseDrawerActivity.SideMenuCellType.SideMenuCellType_About;
    }

    /**
     * Both refresh methods assume an AboutFragment is already in the container.
     */
    public void hideRefresh() {
        ((AboutFragment) getSupportFragmentManager().findFragmentById(ViewIds.frame_container)).hideRefresh();
    }

    public void showRefresh() {
        ((AboutFragment) getSupportFragmentManager().findFragmentById(ViewIds.frame_container)).showRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar bar = getActionBar();
        if (bar != null) {
            // Visibility 8 is View.GONE, so the three custom action bar controls take no space on
            // this screen.
            bar.getCustomView().findViewById(ViewIds.right_button).setVisibility(8);
            bar.getCustomView().findViewById(ViewIds.right_button_2).setVisibility(8);
            bar.getCustomView().findViewById(ViewIds.groupSelectorIcon).setVisibility(8);
        }
        return super.onCreateOptionsMenu(menu);
    }
}
