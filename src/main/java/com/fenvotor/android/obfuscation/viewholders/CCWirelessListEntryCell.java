/*
 * Binds one scanned wireless network into a list row showing its name, its encryption type and a
 * signal-quality icon. Each child view comes from a Lazy handle from AppLogger.bindView and is
 * fetched through a private getter. The constructor sizes the views once, and initialize repaints
 * them on each bind. The quality is rounded up to a step of 20, which picks one of five icons or
 * the "none" label.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import app.camera.paging.SectionedAdapter;
import app.ui.wireless.CCWirelessListEntry;
import app.ids.Drawables;
import app.ids.StringResources;
import app.ids.ViewIds;

import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.FontFitTextView;

import app.log.AppLogger;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

final public class CCWirelessListEntryCell extends SectionedAdapter.ItemViewHolder {
    /**
     * Kotlin Lazy resolves each view on first getValue and then reuses it for later binds.
     */
    public final Lazy ssidTextDelegate = AppLogger.bindView(this, ViewIds.ssidText);
    public final Lazy encryptionTextDelegate = AppLogger.bindView(this, ViewIds.encryptionText);
    public final Lazy noQualityLabelDelegate = AppLogger.bindView(this, ViewIds.noQualityLabel);
    public final Lazy qualityImageDelegate = AppLogger.bindView(this, ViewIds.qualityImage);

    private final FontFitTextView getSsidText() {
        Lazy delegate = this.ssidTextDelegate;
        KProperty property = properties[0];
        return (FontFitTextView) delegate.getValue();
    }

    private final FontFitTextView getEncryptionText() {
        Lazy delegate = this.encryptionTextDelegate;
        KProperty property = properties[1];
        return (FontFitTextView) delegate.getValue();
    }

    private final FontFitTextView getNoQualityLabel() {
        Lazy delegate = this.noQualityLabelDelegate;
        KProperty property = properties[2];
        return (FontFitTextView) delegate.getValue();
    }

    private final ImageView getQualityImage() {
        Lazy delegate = this.qualityImageDelegate;
        KProperty property = properties[3];
        return (ImageView) delegate.getValue();
    }

    /**
     * A null entry leaves the row unchanged from its previous bind.
     */
    public final void initialize(CCWirelessListEntry listEntry, boolean pickerMode) {
        if (listEntry != null) {
            int textColor = CCView.OptionUnSelectColor();
            // All four views get one color: the select color in picker mode, otherwise the
            // unselect color.
            if (pickerMode) {
                textColor = CCView.OptionSelectColor();
            }

            this.getSsidText().setTextColor(textColor);
            this.getEncryptionText().setTextColor(textColor);
            this.getNoQualityLabel().setTextColor(textColor);
            this.getQualityImage().setColorFilter(textColor);
            this.getSsidText().setText(listEntry.ssid);
            this.getEncryptionText().setText(listEntry.encryptionType);
            // A missing quality is treated as 0, which shows the "none" label.
            Integer qualityValue = listEntry.quality;
            int quality;
            int imageIndex;
            if (qualityValue != null) {
                // round the quality up to the next multiple of 20
                quality = qualityValue;
                imageIndex = 20;
                // Worked examples: 37 gives ceil(1.85) = 2, so 40; 40 stays 40; -5 gives
                // ceil(-0.25) = -0.0, so 0.
                int index = (int) (Math.ceil(quality / (double) imageIndex) * (double) imageIndex);
                quality = index;
            } else {
                quality = 0;
            }

            // 8 is View.GONE and 0 is View.VISIBLE, so only one of the icon and the label is
            // shown.
            if (quality == 0) {
                this.getQualityImage().setVisibility(8);
                this.getNoQualityLabel().setVisibility(0);
            } else {
                Drawable drawable = null;
                imageIndex = quality / 20;
                Context context;
                // Quality is now a multiple of 20, so a positive index means at least 20. Values
                // above 80, such as 120 from an input of 101, use the 100 icon. A negative quality
                // keeps a null drawable, and the icon is still made visible.
                if (imageIndex > 0) {
                    if (quality <= 20) {
                        context = this.itemView.getContext();
                        Intrinsics.checkExpressionValueIsNotNull((Object) this.itemView, "itemView");
                        drawable = androidx.core.content.ContextCompat.getDrawable(context, Drawables.wireless_quality_20);
                    } else if (quality <= 40) {
                        context = this.itemView.getContext();
                        Intrinsics.checkExpressionValueIsNotNull((Object) this.itemView, "itemView");
                        drawable = androidx.core.content.ContextCompat.getDrawable(context, Drawables.wireless_quality_40);
                    } else if (quality <= 60) {
                        context = this.itemView.getContext();
                        Intrinsics.checkExpressionValueIsNotNull((Object) this.itemView, "itemView");
                        drawable = androidx.core.content.ContextCompat.getDrawable(context, Drawables.wireless_quality_60);
                    } else if (quality <= 80) {
                        context = this.itemView.getContext();
                        Intrinsics.checkExpressionValueIsNotNull((Object) this.itemView, "itemView");
                        drawable = androidx.core.content.ContextCompat.getDrawable(context, Drawables.wireless_quality_80);
                    } else {
                        context = this.itemView.getContext();
                        Intrinsics.checkExpressionValueIsNotNull((Object) this.itemView, "itemView");
                        drawable = androidx.core.content.ContextCompat.getDrawable(context, Drawables.wireless_quality_100);
                    }
                }

                this.getQualityImage().setImageDrawable(drawable);
                this.getQualityImage().setVisibility(0);
                this.getNoQualityLabel().setVisibility(8);
            }
        }

    }
    /**
     * Kotlin property references for the four views, in the order the getters index them (0 to 3).
     */
    public static final KProperty[] properties;

    static {
        PropertyReference1Impl ssidTextProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CCWirelessListEntryCell.class), "ssidText", "getSsidText()Lcom/fenvotor/android/view/FontFitTextView;");
        Reflection.property1(ssidTextProperty);
        PropertyReference1Impl encryptionTextProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CCWirelessListEntryCell.class), "encryptionText", "getEncryptionText()Lcom/fenvotor/android/view/FontFitTextView;");
        Reflection.property1(encryptionTextProperty);
        PropertyReference1Impl noQualityLabelProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CCWirelessListEntryCell.class), "noQualityLabel", "getNoQualityLabel()Lcom/fenvotor/android/view/FontFitTextView;");
        Reflection.property1(noQualityLabelProperty);
        PropertyReference1Impl qualityImageProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CCWirelessListEntryCell.class), "qualityImage", "getQualityImage()Landroid/widget/ImageView;");
        Reflection.property1(qualityImageProperty);
        properties = new KProperty[]{ssidTextProperty, encryptionTextProperty, noQualityLabelProperty, qualityImageProperty};
    }

    /**
     * checkNotNullParameter throws a NullPointerException for a null view, so sizing never runs
     * without one.
     */
    public CCWirelessListEntryCell(View view) {
        super(view);
        if (view == null) {
            Intrinsics.checkNotNullParameter(view, "itemView");
            throw null;
        }
        CCView.resizeText(this.getSsidText(), 18);
        CCView.resizeText(this.getEncryptionText(), 18);
        CCView.resizeText(this.getNoQualityLabel(), 18);
        CCView.resizeView(this.getQualityImage(), 40, 40);
        // The "none" text is set once here, because initialize only changes its color and
        // visibility.
        this.getNoQualityLabel().setText(this.getString(StringResources.WirelessScreen_ScanQuality_None));
    }
}
