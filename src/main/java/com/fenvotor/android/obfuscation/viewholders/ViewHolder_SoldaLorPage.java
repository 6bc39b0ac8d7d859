/*
 * Declares two view holders that only look up their widgets by id: a slider row with a title, a
 * value label and a slider, and a row with a single button. No text, values or listeners are set
 * here, so the code that binds them must supply all of these.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.Button;

import app.camera.paging.SectionedAdapter;
import app.ids.ViewIds;

import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldSlider;

public class ViewHolder_SoldaLorPage {
    public static class ViewHolder_SoldaLorPageCell_Slider extends SectionedAdapter.ItemViewHolder {

        public CCFieldLabel title;
        public CCFieldLabel sliderValue;
        public CCFieldSlider slider;

        public ViewHolder_SoldaLorPageCell_Slider(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(ViewIds.title);
            this.sliderValue = itemView.findViewById(ViewIds.sliderValue);
            this.slider = itemView.findViewById(ViewIds.slider);
        }
    }

    public static class ViewHolder_SoldaLorPageCell_Button extends SectionedAdapter.ItemViewHolder {

        public Button button;

        public ViewHolder_SoldaLorPageCell_Button(View itemView) {
            super(itemView);
            // The button is left unskinned here, unlike in the edge-analytic button cell.
            this.button = itemView.findViewById(ViewIds.button);
        }
    }
}
