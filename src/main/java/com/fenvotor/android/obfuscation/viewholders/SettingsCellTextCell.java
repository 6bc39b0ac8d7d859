/*
 * Draws a settings row with a title, an optional value text and a cog button, colored by whether
 * the row is selected. onInitialize gives the title and the cog the selected or unselected color.
 * It shows the cog only for selected rows whose item is marked hidden, and connects the cog to the
 * observer's onItemChanged. The value text appears only for enabled items and shows the item's
 * extra when that is a String.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.TextView;

import app.camera.paging.settings.ItemObserver;
import app.camera.paging.settings.ItemState;
import app.camera.paging.settings.SettingsListAdapter;
import app.ids.StringResources;
import app.ids.ViewIds;

import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.FontFitTextView;
import com.joanzapata.iconify.widget.IconButton;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsCellTextCell extends SettingsCellCell {
    public FontFitTextView title;
    public FontFitTextView value;
    public IconButton cog;

    public final FontFitTextView getTitle() {
        return this.title;
    }

    public final void setTitle(FontFitTextView fontFitTextView) {
        this.title = fontFitTextView;
    }

    public final FontFitTextView getValue() {
        return this.value;
    }

    public final void setValue(FontFitTextView fontFitTextView) {
        this.value = fontFitTextView;
    }

    public final IconButton getCog() {
        return this.cog;
    }

    public final void setCog(IconButton iconButton) {
        this.cog = iconButton;
    }

    @Override
    public void onInitialize(final SettingsListAdapter settingsListAdapter, final ItemState itemState, final ItemObserver itemObserver, boolean selected) {
        // One color drives both the title and the cog, so selected rows differ from unselected
        // rows in both.
        int color = selected ? CCView.OptionSelectColor() : CCView.OptionUnSelectColor();
        TextView textView = this.title;
        if (textView != null) {
            textView.setText((itemState != null ? itemState.text : null));
        }
        if ((textView = this.title) != null) {
            textView.setTextColor(color);
        }
        if ((textView = this.cog) != null) {
            // The cog's label comes from the APP_COG_BUTTON string resource, and IconButton draws
            // any Iconify tokens in it as glyphs.
            textView.setText(this.itemView.getContext().getString(StringResources.APP_COG_BUTTON), TextView.BufferType.NORMAL);
        }
        IconButton iconButton = this.cog;
        if (iconButton != null) {
            iconButton.setTextColor(color);
        }
        if ((iconButton = this.cog) != null) {
            iconButton.setTextSize(0, ViewHolder_SettingsKt.getTEXT_SIZE());
        }
        // A null ItemState is rejected here with a NullPointerException, after the title and the
        // cog have already been styled.
        if (itemState == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // The cog shows only when the item is hidden and the row is selected. In every other case
        // it is set to GONE, so it takes no space.
        boolean showCog = itemState.hidden && selected;
        if (!showCog) {
            iconButton = this.cog;
            if (iconButton != null) {
                iconButton.setVisibility(View.GONE);
            }
        } else {
            iconButton = this.cog;
            if (iconButton != null) {
                iconButton.setVisibility(View.VISIBLE);
            }
        }
        if ((iconButton = this.cog) != null) {
            // The listener is attached even when the cog is GONE. It captures the adapter, item
            // and observer from this call, and each rebind replaces it with a new one.
            iconButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public final void onClick(View view) {
                    ItemObserver observer = itemObserver;
                    if (observer != null) {
                        observer.onItemChanged(settingsListAdapter, itemState);
                    }
                }
            });
        }
        FontFitTextView valueView;
        // Disabled items hide the value with GONE. Enabled items show the extra only when it is a
        // String, so an Integer extra such as 5 sets the text to null.
        if (itemState.enabled) {
            if ((valueView = this.value) != null) {
                valueView.setVisibility(View.VISIBLE);
            }
            if ((valueView = this.value) != null) {
                Object extra = itemState.extra;
                if (!(extra instanceof String)) {
                    extra = null;
                }
                valueView.setText((String)extra);
            }
            if ((valueView = this.value) != null) {
                valueView.setTextColor(CCView.BodyTextColor());
            }
            if ((valueView = this.value) != null) {
                valueView.setTextSize(0, ViewHolder_SettingsKt.getTEXT_SIZE());
            }
        } else {
            valueView = this.value;
            if (valueView != null) {
                valueView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The child views are found by id once, and each later use checks them for null.
     */
    public SettingsCellTextCell(View view) {
        super(view);
        this.title = (FontFitTextView)view.findViewById(ViewIds.title);
        this.value = (FontFitTextView)view.findViewById(ViewIds.value);
        this.cog = (IconButton)view.findViewById(ViewIds.cog);
    }
}
