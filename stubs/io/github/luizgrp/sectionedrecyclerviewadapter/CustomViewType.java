/*
 * Stand-in for the custom view type of the sectioned RecyclerView adapter (the app's in-house fork
 * of luizgrp's SectionedRecyclerViewAdapter, not served by any registry): an item row kind given
 * by its ViewHolder class (with a public constructor taking the item View) and its layout. The
 * adapter is given its types up front; a section picks one per row (getItemViewType).
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class CustomViewType {

    public final Class<? extends RecyclerView.ViewHolder> holderClass;
    public final int layoutResId;

    public CustomViewType(Class<? extends RecyclerView.ViewHolder> holderClass, int layoutResId) {
        this.holderClass = holderClass;
        this.layoutResId = layoutResId;
    }

    /** True when the holder was made for this type (its class is exactly this type's class). */
    public boolean matches(RecyclerView.ViewHolder holder) {
        return holder != null && holder.getClass() == holderClass;
    }

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        try {
            java.lang.reflect.Constructor<? extends RecyclerView.ViewHolder> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + holderClass.getName() + "(View)", e);
        }
    }
}
