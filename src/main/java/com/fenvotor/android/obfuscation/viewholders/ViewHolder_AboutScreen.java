/*
 * Nests one SectionedAdapter row holder that keeps a single CCTextView in a public field, found by
 * the title id when the holder is built.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;

import app.camera.paging.SectionedAdapter;
import app.ids.ViewIds;

import com.fenvotor.android.view.CCTextView;

public class ViewHolder_AboutScreen {

    public static class ViewHolder_AboutScreenCell extends SectionedAdapter.ItemViewHolder {
        public CCTextView title;

        public ViewHolder_AboutScreenCell(View itemView) {
            super(itemView);

            title = (CCTextView)itemView.findViewById(ViewIds.title);
        }
    }



}
