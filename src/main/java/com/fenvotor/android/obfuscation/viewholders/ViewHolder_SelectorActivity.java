/*
 * Renders one selector row made of a title and an indicator icon, both resized once when the
 * holder is created. setup shows the indicator and the select colour for a selected item, and
 * otherwise hides the indicator and uses the unselect colour.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;

import app.camera.paging.SectionedAdapter;
import app.ids.ViewIds;

import com.fenvotor.android.controller.activity.CCSelectorActivity;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

public class ViewHolder_SelectorActivity {
    public static class ViewHolder extends SectionedAdapter.ItemViewHolder {

        public CCTextView vTitle;
        public IconTextView vIndicator;

        public ViewHolder(View itemView) {
            super(itemView);
            vTitle = itemView.findViewById(ViewIds.labelText);
            vIndicator = itemView.findViewById(ViewIds.indicator);
            CCView.resizeText(this.vTitle, 20);
            CCView.resizeText(this.vIndicator, 25);
        }

        public void setup(CCSelectorActivity.SelectorItem item) {
            vTitle.setText(item.getLabel());
            if (item.selected) {
                vIndicator.setVisibility(View.VISIBLE);
                vTitle.setTextColor(CCView.OptionSelectColor());
            }
            else {
                // INVISIBLE, unlike GONE, keeps the indicator's space, so the title stays in the
                // same place whether or not the row is selected.
                vIndicator.setVisibility(View.INVISIBLE);
                vTitle.setTextColor(CCView.OptionUnSelectColor());
            }
            // Set on each bind whatever the state, although the indicator shows only when the row
            // is selected.
            vIndicator.setTextColor(CCView.OptionSelectColor());
        }
    }
}
