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

import h.c;
import h.e_2;
import h.k.c.h_2;
import h.k.c.k_2;
import h.k.c.n;
import h.m.f_2;

final public class CCWirelessListEntryCell extends SectionedAdapter.ItemViewHolder {
    public final c ssidTextDelegate = AppLogger.bindView(this, ViewIds.ssidText);
    public final c encryptionTextDelegate = AppLogger.bindView(this, ViewIds.encryptionText);
    public final c noQualityLabelDelegate = AppLogger.bindView(this, ViewIds.noQualityLabel);
    public final c qualityImageDelegate = AppLogger.bindView(this, ViewIds.qualityImage);

    private final FontFitTextView getSsidText() {
        c delegate = this.ssidTextDelegate;
        f_2 property = properties[0];
        return (FontFitTextView) ((e_2) delegate).a();
    }

    private final FontFitTextView getEncryptionText() {
        c delegate = this.encryptionTextDelegate;
        f_2 property = properties[1];
        return (FontFitTextView) ((e_2) delegate).a();
    }

    private final FontFitTextView getNoQualityLabel() {
        c delegate = this.noQualityLabelDelegate;
        f_2 property = properties[2];
        return (FontFitTextView) ((e_2) delegate).a();
    }

    private final ImageView getQualityImage() {
        c delegate = this.qualityImageDelegate;
        f_2 property = properties[3];
        return (ImageView) ((e_2) delegate).a();
    }

    public final void initialize(CCWirelessListEntry listEntry, boolean pickerMode) {
        if (listEntry != null) {
            int textColor = CCView.OptionUnSelectColor();
            // Picker mode uses the selected color for text and for the quality icon tint alike.
            if (pickerMode) {
                textColor = CCView.OptionSelectColor();
            }

            this.getSsidText().setTextColor(textColor);
            this.getEncryptionText().setTextColor(textColor);
            this.getNoQualityLabel().setTextColor(textColor);
            this.getQualityImage().setColorFilter(textColor);
            this.getSsidText().setText(listEntry.ssid);
            this.getEncryptionText().setText(listEntry.encryptionType);
            Integer qualityValue = listEntry.quality;
            int quality;
            int imageIndex;
            if (qualityValue != null) {
                // round the quality up to the next multiple of 20
                quality = qualityValue;
                imageIndex = 20;
                // Rounds up to a multiple of 20, for example 41 becomes 60 and 100 stays 100. A
                // quality of 0 or below stays 0 or becomes 0, which shows the label instead of an
                // icon.
                int index = (int) (Math.ceil(quality / (double) imageIndex) * (double) imageIndex);
                quality = index;
            } else {
                quality = 0;
            }

            if (quality == 0) {
                this.getQualityImage().setVisibility(8);
                this.getNoQualityLabel().setVisibility(0);
            } else {
                Drawable drawable = null;
                // Only gates drawable loading; a positive rounded quality is always at least 20,
                // so this index is then at least 1.
                imageIndex = quality / 20;
                Context context;
                if (imageIndex > 0) {
                    // Buckets: up to 20, 40, 60 and 80 pick the matching icon; anything above 80,
                    // including values above 100, uses the 100 icon.
                    if (quality <= 20) {
                        context = this.itemView.getContext();
                        h_2.a((Object) this.itemView, "itemView");
                        drawable = e.g.e.a.c(context, Drawables.wireless_quality_20);
                    } else if (quality <= 40) {
                        context = this.itemView.getContext();
                        h_2.a((Object) this.itemView, "itemView");
                        drawable = e.g.e.a.c(context, Drawables.wireless_quality_40);
                    } else if (quality <= 60) {
                        context = this.itemView.getContext();
                        h_2.a((Object) this.itemView, "itemView");
                        drawable = e.g.e.a.c(context, Drawables.wireless_quality_60);
                    } else if (quality <= 80) {
                        context = this.itemView.getContext();
                        h_2.a((Object) this.itemView, "itemView");
                        drawable = e.g.e.a.c(context, Drawables.wireless_quality_80);
                    } else {
                        context = this.itemView.getContext();
                        h_2.a((Object) this.itemView, "itemView");
                        drawable = e.g.e.a.c(context, Drawables.wireless_quality_100);
                    }
                }

                // Visibility is set both ways on every bind because recycled holders keep state
                // from their previous entry.
                this.getQualityImage().setImageDrawable(drawable);
                this.getQualityImage().setVisibility(0);
                this.getNoQualityLabel().setVisibility(8);
            }
        }

    }
    /**
     * Property metadata in the same order as the delegate getters index it: ssidText 0,
     * encryptionText 1, noQualityLabel 2, qualityImage 3.
     */
    public static final f_2[] properties;

    static {
        k_2 ssidTextProperty = new k_2(n.a(CCWirelessListEntryCell.class), "ssidText", "getSsidText()Lcom/fenvotor/android/view/FontFitTextView;");
        n.a.a(ssidTextProperty);
        k_2 encryptionTextProperty = new k_2(n.a(CCWirelessListEntryCell.class), "encryptionText", "getEncryptionText()Lcom/fenvotor/android/view/FontFitTextView;");
        n.a.a(encryptionTextProperty);
        k_2 noQualityLabelProperty = new k_2(n.a(CCWirelessListEntryCell.class), "noQualityLabel", "getNoQualityLabel()Lcom/fenvotor/android/view/FontFitTextView;");
        n.a.a(noQualityLabelProperty);
        k_2 qualityImageProperty = new k_2(n.a(CCWirelessListEntryCell.class), "qualityImage", "getQualityImage()Landroid/widget/ImageView;");
        n.a.a(qualityImageProperty);
        properties = new f_2[]{ssidTextProperty, encryptionTextProperty, noQualityLabelProperty, qualityImageProperty};
    }

    public CCWirelessListEntryCell(View view) {
        super(view);
        if (view == null) {
            h_2.a("itemView");
            throw null;
        }
        // Views are resolved through the delegates here, so the layout must contain all four ids
        // or construction fails.
        CCView.resizeText(this.getSsidText(), 18);
        CCView.resizeText(this.getEncryptionText(), 18);
        CCView.resizeText(this.getNoQualityLabel(), 18);
        CCView.resizeView(this.getQualityImage(), 40, 40);
        this.getNoQualityLabel().setText(this.getString(StringResources.WirelessScreen_ScanQuality_None));
    }
}
