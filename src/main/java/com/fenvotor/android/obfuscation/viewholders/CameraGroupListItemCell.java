package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.TextView;

import app.camera.paging.SectionedAdapter;
import app.camera.paging.cameragroup.CameraGroupListItem;
import app.ids.ViewIds;

import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.FontFitTextView;
import com.joanzapata.iconify.widget.IconTextView;

import app.log.AppLogger;

import h.c;
import h.e_2;
import h.k.c.k_2;
import h.k.c.n;
import h.m.f_2;

/**
 * Views are bound lazily through delegates built from view ids; each getter resolves its view on
 * demand rather than in the constructor.
 */
public class CameraGroupListItemCell extends SectionedAdapter.ItemViewHolder {

    public final c title$delegate = AppLogger.bindView(this, ViewIds.title);
    public final c groupicon$delegate = AppLogger.bindView(this, ViewIds.groupicon);
    public final c chevron$delegate = AppLogger.bindView(this, ViewIds.chevron);
    /**
     * Property descriptors for the delegates, indexed 0 title, 1 groupicon, 2 chevron; the getters
     * rely on this order.
     */
    public static final f_2[] $$delegatedProperties;

    static {
        k_2 titleProperty = new k_2(n.a(CameraGroupListItemCell.class), "title", "getTitle()Lcom/fenvotor/android/view/FontFitTextView;");
        n.a.a(titleProperty);
        k_2 groupiconProperty = new k_2(n.a(CameraGroupListItemCell.class), "groupicon", "getGroupicon()Lcom/joanzapata/iconify/widget/IconTextView;");
        n.a.a(groupiconProperty);
        k_2 chevronProperty = new k_2(n.a(CameraGroupListItemCell.class), "chevron", "getChevron()Lcom/joanzapata/iconify/widget/IconTextView;");
        n.a.a(chevronProperty);
        // Array order must match the indices used by getTitle, getGroupicon and getChevron.
        $$delegatedProperties = new f_2[]{titleProperty, groupiconProperty, chevronProperty};
    }

    /**
     * A null item leaves the cell exactly as it was, so a recycled cell keeps its previous
     * content.
     */
    public final void setup(CameraGroupListItem newObject) {
        if (newObject != null) {
            CCView.resizeText(this.getGroupicon(), 20);
            this.getGroupicon().setTextColor(CCView.BodyTextColor());
            this.getGroupicon().setText((CharSequence)"{fa-tag}", TextView.BufferType.NORMAL);
            FontFitTextView textView = this.getTitle();
            // A label that is missing or not a String is shown as null text rather than failing
            // the cast.
            Object label = newObject.cameraGroup.get("label");
            if (!(label instanceof String)) {
                label = null;
            }
            textView.setText((String)label);
            this.getTitle().setTextColor(CCView.BodyTextColor());
            CCView.resizeText(this.getTitle(), 25);
            this.getChevron().setTextColor(CCView.BodyTextColor());
            CCView.resizeText(this.getChevron(), 20);
        }
    }

    public final IconTextView getChevron() {
        c delegate = this.chevron$delegate;
        f_2 property = $$delegatedProperties[2];
        return (IconTextView)((e_2)delegate).a();
    }

    public final IconTextView getGroupicon() {
        c delegate = this.groupicon$delegate;
        f_2 property = $$delegatedProperties[1];
        return (IconTextView)((e_2)delegate).a();
    }

    public final FontFitTextView getTitle() {
        c delegate = this.title$delegate;
        f_2 property = $$delegatedProperties[0];
        return (FontFitTextView)((e_2)delegate).a();
    }

    public CameraGroupListItemCell(View view) {
        super(view);
    }
}
