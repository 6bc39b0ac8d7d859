/*
 * Base holder for settings rows. initialize stores the owning adapter, the item state and its
 * observer in public fields, then calls onInitialize with the same arguments plus the selected
 * flag. Subclasses override onInitialize to draw the row, and the stored fields stay available to
 * them and to callers through the getters.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;

import app.camera.paging.SectionedAdapter;
import app.camera.paging.settings.ItemObserver;
import app.camera.paging.settings.ItemState;
import app.camera.paging.settings.SettingsListAdapter;

public class SettingsCellCell extends SectionedAdapter.ItemViewHolder {
    public SettingsListAdapter parent;
    public ItemState setting;
    public ItemObserver delegate;

    /**
     * Does nothing in the base class, and subclasses put their binding code here.
     */
    public void onInitialize(SettingsListAdapter settingsListAdapter, ItemState itemState, ItemObserver itemObserver, boolean selected) {
    }

    public final SettingsListAdapter getParent() {
        return this.parent;
    }

    public final void setParent(SettingsListAdapter settingsListAdapter) {
        this.parent = settingsListAdapter;
    }

    public final ItemState getSetting() {
        return this.setting;
    }

    public final void setSetting(ItemState itemState) {
        this.setting = itemState;
    }

    public final ItemObserver getDelegate() {
        return this.delegate;
    }

    public final void setDelegate(ItemObserver itemObserver) {
        this.delegate = itemObserver;
    }

    public final void initialize(SettingsListAdapter settingsListAdapter, ItemState itemState, ItemObserver itemObserver, boolean selected) {
        this.parent = settingsListAdapter;
        this.setting = itemState;
        this.delegate = itemObserver;
        // The fields are set before this hook runs, so an override can use getParent, getSetting
        // and getDelegate as well as its arguments.
        this.onInitialize(settingsListAdapter, itemState, itemObserver, selected);
    }

    public SettingsCellCell(View view) {
        super(view);
    }
}
