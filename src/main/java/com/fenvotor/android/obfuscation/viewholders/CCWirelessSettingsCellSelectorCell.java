package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.TextView;

import app.ids.ViewIds;

import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

import app.log.AppLogger;

import h.c;
import h.e_2;
import h.k.c.h_2;
import h.k.c.k_2;
import h.k.c.n;
import h.m.f_2;

final public class CCWirelessSettingsCellSelectorCell extends CCWirelessSettings_Cell {
    public final c aValueDelegate = AppLogger.bindView(this, ViewIds.aValue);
    public final c chevronDelegate = AppLogger.bindView(this, ViewIds.chevron);

    private final CCTextView getAValue() {
        c delegate = this.aValueDelegate;
        f_2 property = properties[0];
        return (CCTextView) ((e_2) delegate).a();
    }

    private final IconTextView getChevron() {
        c delegate = this.chevronDelegate;
        f_2 property = properties[1];
        return (IconTextView) ((e_2) delegate).a();
    }

    @Override
    public void onInitialize(CCWirelessSettingsField field) {
        if (field != null) {
            TextView aValue = (TextView) this.getAValue();
            CCWirelessSettings_Field_Listener listener = field.getListener();
            // A field without a listener shows empty text, which also clears a value left from a
            // recycled row.
            aValue.setText(listener != null ? (String) listener.fieldValueForSetting(field) : null);
        }

    }

    /**
     * Index 0 is aValue and 1 is chevron, matching the getters.
     */
    public static final f_2[] properties;

    static {
        k_2 aValueProperty = new k_2(n.a(CCWirelessSettingsCellSelectorCell.class), "aValue", "getAValue()Lcom/fenvotor/android/view/CCTextView;");
        n.a.a(aValueProperty);
        k_2 chevronProperty = new k_2(n.a(CCWirelessSettingsCellSelectorCell.class), "chevron", "getChevron()Lcom/joanzapata/iconify/widget/IconTextView;");
        n.a.a(chevronProperty);
        properties = new f_2[]{aValueProperty, chevronProperty};
    }

    public CCWirelessSettingsCellSelectorCell(View view) {
        super(view);
        if (view == null) {
            h_2.a("itemView");
            throw null;
        }
        // Value and chevron share the body text color so the row reads as one control.
        this.getAValue().setTextColor(CCView.BodyTextColor());
        CCView.resizeText(this.getAValue(), 18);
        CCView.resizeHeight(this.getAValue(), 34);
        CCView.resizeText(this.getChevron(), 16);
        this.getChevron().setTextColor(CCView.BodyTextColor());
    }
}
