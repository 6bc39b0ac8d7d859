/*
 * Binds a camera group list entry into a row that shows a tag icon, the group's label and a
 * chevron, all drawn in the body text color. Each child view is held in a Lazy made by
 * AppLogger.bindView for a view id, so a view is looked up on the first getter call rather than in
 * the constructor. The static property array keeps one reference per view in the order that the
 * getters index it. setup reads the getters each time it styles the row.
 */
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

import kotlin.Lazy;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public class CameraGroupListItemCell extends SectionedAdapter.ItemViewHolder {

    /**
     * The three Lazy holders are created with the instance, and each one resolves its view on the
     * first getValue call made by its getter.
     */
    public final Lazy title$delegate = AppLogger.bindView(this, ViewIds.title);
    public final Lazy groupicon$delegate = AppLogger.bindView(this, ViewIds.groupicon);
    public final Lazy chevron$delegate = AppLogger.bindView(this, ViewIds.chevron);
    /**
     * Holds the property references for title, groupicon and chevron at indexes 0, 1 and 2, and
     * each getter reads its own index.
     */
    public static final KProperty[] $$delegatedProperties;

    static {
        PropertyReference1Impl titleProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CameraGroupListItemCell.class), "title", "getTitle()Lcom/fenvotor/android/view/FontFitTextView;");
        Reflection.property1(titleProperty);
        PropertyReference1Impl groupiconProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CameraGroupListItemCell.class), "groupicon", "getGroupicon()Lcom/joanzapata/iconify/widget/IconTextView;");
        Reflection.property1(groupiconProperty);
        PropertyReference1Impl chevronProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CameraGroupListItemCell.class), "chevron", "getChevron()Lcom/joanzapata/iconify/widget/IconTextView;");
        Reflection.property1(chevronProperty);
        // The order fixes the indexes the getters use (0 title, 1 groupicon, 2 chevron), so
        // reordering this array would pair references with the wrong getters.
        $$delegatedProperties = new KProperty[]{titleProperty, groupiconProperty, chevronProperty};
    }

    /**
     * A null item leaves the row untouched, so a recycled holder keeps whatever it showed last.
     */
    public final void setup(CameraGroupListItem newObject) {
        if (newObject != null) {
            // The icon and the chevron are sized 20 and the title 25, in whatever units
            // CCView.resizeText applies.
            CCView.resizeText(this.getGroupicon(), 20);
            this.getGroupicon().setTextColor(CCView.BodyTextColor());
            // "{fa-tag}" is an Iconify icon token, which IconTextView draws as a glyph instead of
            // literal text.
            this.getGroupicon().setText((CharSequence)"{fa-tag}", TextView.BufferType.NORMAL);
            FontFitTextView textView = this.getTitle();
            // Any "label" value that is not a String is replaced with null before the cast, so the
            // title is set to null instead of throwing ClassCastException.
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

    /**
     * Returns the chevron view, resolved on the first call and reused on later calls through the
     * Lazy.
     */
    public final IconTextView getChevron() {
        Lazy delegate = this.chevron$delegate;
        KProperty property = $$delegatedProperties[2];
        return (IconTextView)delegate.getValue();
    }

    public final IconTextView getGroupicon() {
        Lazy delegate = this.groupicon$delegate;
        KProperty property = $$delegatedProperties[1];
        return (IconTextView)delegate.getValue();
    }

    public final FontFitTextView getTitle() {
        Lazy delegate = this.title$delegate;
        KProperty property = $$delegatedProperties[0];
        return (FontFitTextView)delegate.getValue();
    }

    public CameraGroupListItemCell(View view) {
        super(view);
    }
}
