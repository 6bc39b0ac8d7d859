/*
 * Defines four view holders for upgrade-center rows, each of which only caches its child views by
 * id. The rows are a switch row, a selector row with a title, a value and a chevron, a button row,
 * and a snapshot row of two nested cards around an image. None of them binds data or sets
 * listeners, so whatever creates them must fill in and wire up every field after construction.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import app.camera.paging.SectionedAdapter;
import app.ids.ViewIds;

import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.camera.CCFieldSwitch;
import com.joanzapata.iconify.widget.IconTextView;

public class ViewHolder_UpgradeCenterItem {
    /**
     * A title plus a switch; the checked state and the listener are left to the caller.
     */
    public static class ViewHolder_UpgradeCenterItem_Switch extends SectionedAdapter.ItemViewHolder {

        public CCTextView title;
        public CCFieldSwitch aSwitch;

        public ViewHolder_UpgradeCenterItem_Switch(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(ViewIds.title);
            this.aSwitch = itemView.findViewById(ViewIds.aSwitch);
        }
    }

    /**
     * Shows a title, the current value as text and a chevron icon.
     */
    public static class ViewHolder_UpgradeCenterItem_Selector extends SectionedAdapter.ItemViewHolder {

        public CCTextView title;
        public CCTextView value;
        public IconTextView chevron;

        public ViewHolder_UpgradeCenterItem_Selector(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(ViewIds.title);
            this.value = itemView.findViewById(ViewIds.value);
            this.chevron = itemView.findViewById(ViewIds.chevron);
        }
    }

    public static class ViewHolder_UpgradeCenterItem_Button extends SectionedAdapter.ItemViewHolder {

        public CCButton button;

        public ViewHolder_UpgradeCenterItem_Button(View itemView) {
            super(itemView);
            this.button = itemView.findViewById(ViewIds.button);
        }
    }

    /**
     * Two nested CardViews around an ImageView. findViewById returns null for an id the layout
     * does not define, so the layout needs cardOuter, cardInner and imageView.
     */
    public static class ViewHolder_UpgradeCenterItem_Snapshot extends SectionedAdapter.ItemViewHolder {

        public CardView cardOuter;
        public CardView cardInner;
        public ImageView imageView;

        public ViewHolder_UpgradeCenterItem_Snapshot(View itemView) {
            super(itemView);
            this.cardOuter = itemView.findViewById(ViewIds.cardOuter);
            this.cardInner = itemView.findViewById(ViewIds.cardInner);
            this.imageView = itemView.findViewById(ViewIds.imageView);
        }
    }
}
