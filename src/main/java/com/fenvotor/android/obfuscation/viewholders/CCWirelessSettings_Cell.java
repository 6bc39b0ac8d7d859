/*
 * Base row for wireless-settings lists. It holds the bound field and change listener, shows the
 * field's title, and leaves field-specific binding to onInitialize in subclasses such as the
 * selector and text-field cells.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;

import app.camera.paging.SectionedAdapter;
import app.ids.ViewIds;

import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

import app.log.AppLogger;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public class CCWirelessSettings_Cell extends SectionedAdapter.ItemViewHolder {
    /**
     * Replaced on each initialize call. Subclass watchers read listener through getListener when
     * an edit happens.
     */
    public CCWirelessSettings_Field_Listener listener;
    public CCWirelessSettingsField field;
    public final Lazy titleDelegate = AppLogger.bindView(this, ViewIds.title);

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
        Lazy delegate = this.titleDelegate;
        KProperty property = properties[0];
        return (CCTextView) delegate.getValue();
    }

    /**
     * Field and listener are stored before onInitialize runs, so subclass code sees the current
     * values. A null field gives a null title and is passed on to onInitialize.
     */
    public final void initialize(CCWirelessSettingsField field, CCWirelessSettings_Field_Listener listener) {
        this.field = field;
        this.listener = listener;
        this.getTitle().setText(field != null ? field.getTitle() : null);
        this.onInitialize(field);
    }

    /**
     * Does nothing here; subclasses override it to bind their own views.
     */
    public void onInitialize(CCWirelessSettingsField field) {
    }

    /**
     * Kotlin property reference for title at index 0.
     */
    public static final KProperty[] properties;

    static {
        PropertyReference1Impl titleProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CCWirelessSettings_Cell.class), "title", "getTitle()Lcom/fenvotor/android/view/CCTextView;");
        Reflection.property1(titleProperty);
        properties = new KProperty[]{titleProperty};
    }

    /**
     * checkNotNullParameter throws for a null view before any styling; the title is colored and
     * sized once per holder.
     */
    public CCWirelessSettings_Cell(View view) {
        super(view);
        if (view == null) {
            Intrinsics.checkNotNullParameter(view, "itemView");
            throw null;
        }
        this.getTitle().setTextColor(CCView.BodyTextColor());
        CCView.resizeText(this.getTitle(), 17);
    }
}
