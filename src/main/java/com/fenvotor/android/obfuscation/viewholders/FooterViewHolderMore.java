/*
 * Footer row holder for a SectionedAdapter that exposes one title text view, found by the title id
 * when the holder is created and replaceable through setTitle.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.TextView;

import app.camera.paging.SectionedAdapter;
import app.ids.ViewIds;

public final class FooterViewHolderMore extends SectionedAdapter.FooterViewHolder {
    public TextView title;

    public final TextView getTitle() {
        return this.title;
    }

    public final void setTitle(TextView textView) {
        this.title = textView;
    }

    public FooterViewHolderMore(View view) {
        super(view);
        this.title = (TextView)view.findViewById(ViewIds.title);
    }
}
