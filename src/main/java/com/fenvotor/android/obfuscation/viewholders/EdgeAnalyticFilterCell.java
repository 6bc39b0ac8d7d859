/*
 * Renders one edge analytic filter row with the analytic's label, a rounded colored square and a
 * chevron whose visibility and color follow the item's enabled flag. The constructor finds the
 * three child views once from the row layout. setup, called by FilterItemSection on each bind,
 * restyles every view from an EdgeAnalyticFilterItem. Each child is null-checked before use, so a
 * layout that lacks one of the ids only skips that part.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.TextView;

import app.camera.paging.SectionedAdapter;
import app.ids.ViewIds;
import app.ref.MathUtils;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

public final class EdgeAnalyticFilterCell extends SectionedAdapter.ItemViewHolder {
    public TextView title;
    public CCView square;
    public IconTextView chevron;

    public final TextView getTitle() {
        return this.title;
    }

    public final void setTitle(TextView textView) {
        this.title = textView;
    }

    public final CCView getSquare() {
        return this.square;
    }

    public final void setSquare(CCView cCView) {
        this.square = cCView;
    }

    public final IconTextView getChevron() {
        return this.chevron;
    }

    public final void setChevron(IconTextView iconTextView) {
        this.chevron = iconTextView;
    }

    /**
     * A null item, or an item with a null analytic, gives a null label and square color 0, and a
     * null item is also drawn as disabled.
     */
    public final void setup(EdgeAnalyticFilterItem item) {
        TextView textView = this.title;
        if (textView != null) {
            EdgeAnalyticManager.Analytic analytic;
            String label;
            if (item != null && (analytic = item.getAnalytic()) != null) {
                label = analytic.getLabel();
            } else {
                label = null;
            }
            textView.setText((String)label);
        }
        if ((textView = this.title) != null) {
            // This body color is overwritten further down by the selected or unselected color, so
            // only the final branch decides the title's color.
            textView.setTextColor(CCView.BodyTextColor());
        }
        EdgeAnalyticManager.Analytic analytic;
        Integer color;
        if (item != null && (analytic = item.getAnalytic()) != null) {
            color = analytic.getColor();
        } else {
            color = null;
        }
        // In Android's ARGB ints, color 0 is fully transparent, so a row without an analytic has a
        // square with no fill.
        if (color == null) {
            color = 0;
        }
        CCView squareView = this.square;
        if (squareView != null) {
            squareView.setBackgroundColor(color.intValue());
        }
        if ((squareView = this.square) != null) {
            // The border comes from the fill color through MathUtils.adjustColor with a factor of
            // 0.6, so it changes whenever the analytic's color changes.
            squareView.setBorderColor(MathUtils.adjustColor(color.intValue(), 0.6f));
        }
        if ((squareView = this.square) != null) {
            // Border width 6 and corner radius 30 are the same for every row, whatever the item
            // holds.
            squareView.setBorderWidth(6);
        }
        if ((squareView = this.square) != null) {
            squareView.setCornerRadius(30);
        }
        // getEnabled returns a primitive that is boxed here, and only a null item produces null,
        // which falls through to the disabled branch.
        Boolean enabled = item != null ? item.getEnabled() : null;
        // Enabled rows show the chevron and give both the title and the chevron the selected
        // color.
        if (enabled != null && enabled) {
            textView = this.chevron;
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
            }
            if ((textView = this.title) != null) {
                textView.setTextColor(CCView.OptionSelectColor());
            }
            if ((textView = this.chevron) != null) {
                textView.setTextColor(CCView.OptionSelectColor());
            }
        } else {
            // INVISIBLE keeps the chevron's space, so the row's layout does not shift between the
            // enabled and disabled states, while the chevron color is set as in the enabled
            // branch.
            textView = this.chevron;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
            if ((textView = this.title) != null) {
                textView.setTextColor(CCView.OptionUnSelectColor());
            }
            if ((textView = this.chevron) != null) {
                textView.setTextColor(CCView.OptionSelectColor());
            }
        }
    }

    /**
     * The child views are found once here, and any of them is null if the layout lacks its id,
     * which is why setup checks each one.
     */
    public EdgeAnalyticFilterCell(View view) {
        super(view);
        this.square = (CCView)view.findViewById(ViewIds.square);
        this.title = (TextView)view.findViewById(ViewIds.labelText);
        this.chevron = (IconTextView)view.findViewById(ViewIds.chevron);
    }
}
