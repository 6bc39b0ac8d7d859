package app.cells;

import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.CustomViewType;

/**
 * The app's name for a row kind of the sectioned adapters: a ViewHolder class and the layout it
 * is made from. SectionedAdapter subclasses list the kinds they show, and each Section picks one
 * per row in getCustomViewTypeAtPosition.
 */
public class WirelessSettingsCellType extends CustomViewType {

    public WirelessSettingsCellType(Class<? extends RecyclerView.ViewHolder> holderClass, int layoutResId) {
        super(holderClass, layoutResId);
    }
}
