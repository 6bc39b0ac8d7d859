/*
 * Settings row that shows a field's current value as read-only text next to a chevron. The base
 * cell sets the title and then calls onInitialize here, which fetches the value text from the
 * listener attached to the field.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.TextView;

import app.ids.ViewIds;

import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

import app.log.AppLogger;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

final public class CCWirelessSettingsCellSelectorCell extends CCWirelessSettings_Cell {
    /**
     * Lazy view handles, resolved on first use and indexed by the properties array in the same
     * order.
     */
    public final Lazy aValueDelegate = AppLogger.bindView(this, ViewIds.aValue);
    public final Lazy chevronDelegate = AppLogger.bindView(this, ViewIds.chevron);

    private final CCTextView getAValue() {
        Lazy delegate = this.aValueDelegate;
        KProperty property = properties[0];
        return (CCTextView) delegate.getValue();
    }

    private final IconTextView getChevron() {
        Lazy delegate = this.chevronDelegate;
        KProperty property = properties[1];
        return (IconTextView) delegate.getValue();
    }

    @Override
    public void onInitialize(CCWirelessSettingsField field) {
        if (field != null) {
            TextView aValue = (TextView) this.getAValue();
            CCWirelessSettings_Field_Listener listener = field.getListener();
            aValue.setText(listener != null ? (String) listener.fieldValueForSetting(field) : null);
        }

    }

    /**
     * Kotlin property references for aValue (0) and chevron (1).
     */
    public static final KProperty[] properties;

    static {
        PropertyReference1Impl aValueProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CCWirelessSettingsCellSelectorCell.class), "aValue", "getAValue()Lcom/fenvotor/android/view/CCTextView;");
        Reflection.property1(aValueProperty);
        PropertyReference1Impl chevronProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CCWirelessSettingsCellSelectorCell.class), "chevron", "getChevron()Lcom/joanzapata/iconify/widget/IconTextView;");
        Reflection.property1(chevronProperty);
        properties = new KProperty[]{aValueProperty, chevronProperty};
    }

    /**
     * Styles both views once per holder; later binds change only the value text.
     */
    public CCWirelessSettingsCellSelectorCell(View view) {
        super(view);
        if (view == null) {
            Intrinsics.checkNotNullParameter(view, "itemView");
            throw null;
        }
        this.getAValue().setTextColor(CCView.BodyTextColor());
        CCView.resizeText(this.getAValue(), 18);
        CCView.resizeHeight(this.getAValue(), 34);
        CCView.resizeText(this.getChevron(), 16);
        this.getChevron().setTextColor(CCView.BodyTextColor());
    }
}
