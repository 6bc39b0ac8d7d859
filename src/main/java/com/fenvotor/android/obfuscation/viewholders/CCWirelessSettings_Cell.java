package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;

import app.camera.paging.SectionedAdapter;
import app.ids.ViewIds;

import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

import app.log.AppLogger;

import h.c;
import h.e_2;
import h.k.c.h_2;
import h.k.c.k_2;
import h.k.c.n;
import h.m.f_2;

public class CCWirelessSettings_Cell extends SectionedAdapter.ItemViewHolder {
    public CCWirelessSettings_Field_Listener listener;
    public CCWirelessSettingsField field;
    public final c titleDelegate = AppLogger.bindView(this, ViewIds.title);

    public final CCWirelessSettings_Field_Listener getListener() {
        return this.listener;
    }

    public final void setListener(CCWirelessSettings_Field_Listener listener) {
        this.listener = listener;
    }

    public final CCWirelessSettingsField getField() {
        return this.field;
    }

    public final void setField(CCWirelessSettingsField field) {
        this.field = field;
    }

    public final CCTextView getTitle() {
        c delegate = this.titleDelegate;
        f_2 property = properties[0];
        return (CCTextView) ((e_2) delegate).a();
    }

    /**
     * Field and listener are stored before onInitialize so subclasses and their watchers read the
     * current pair.
     */
    public final void initialize(CCWirelessSettingsField field, CCWirelessSettings_Field_Listener listener) {
        this.field = field;
        this.listener = listener;
        // A null field clears the title and still calls onInitialize with null.
        this.getTitle().setText(field != null ? field.getTitle() : null);
        this.onInitialize(field);
    }

    /**
     * Hook for subclasses; the base cell shows only the title.
     */
    public void onInitialize(CCWirelessSettingsField field) {
    }

    public static final f_2[] properties;

    static {
        k_2 titleProperty = new k_2(n.a(CCWirelessSettings_Cell.class), "title", "getTitle()Lcom/fenvotor/android/view/CCTextView;");
        n.a.a(titleProperty);
        properties = new f_2[]{titleProperty};
    }

    public CCWirelessSettings_Cell(View view) {
        super(view);
        if (view == null) {
            h_2.a("itemView");
            throw null;
        }
        this.getTitle().setTextColor(CCView.BodyTextColor());
        CCView.resizeText(this.getTitle(), 17);
    }
}
