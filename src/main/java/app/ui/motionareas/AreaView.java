package app.ui.motionareas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.ui.edgeanalytic.EdgeAnalyticSection;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

/**
 * One page of MotionAreasFragment's pager (layout md_areas_page): page 0 lists the analytic's own
 * fields under its label, page n the fields of its zone n - 1 under the zone's label and colour.
 * refresh rebinds the list to the current values.
 */
public class AreaView extends FrameLayout {

    public final EdgeAnalyticManager.Analytic analysis;
    public final WeakReference<MotionAreasFragment> fragmentRef;
    public final int pageIndex;
    public EdgeAnalyticSection section = null;

    public AreaView(EdgeAnalyticManager.Analytic analysis, WeakReference<MotionAreasFragment> fragmentRef, int pageIndex, Context context) {
        super(context);
        this.analysis = analysis;
        this.fragmentRef = fragmentRef;
        this.pageIndex = pageIndex;
        LayoutInflater.from(context).inflate(LayoutIds.md_areas_page, this, true);
        refresh();
    }

    public void refresh() {
        CCView.skin(findViewById(ViewIds.pageContainer));
        View square = findViewById(ViewIds.mdAreaSquare);
        CCTextView name = (CCTextView) findViewById(ViewIds.name);
        name.setTextColor(CCView.BorderColor());
        findViewById(ViewIds.headerLine).setBackgroundColor(CCView.BorderColor());
        if (analysis != null) {
            // the page index is the analytic's (0) or its zone's (n: zone n - 1), as getZoneColor/getZoneLabel count
            int color = analysis.getZoneColor(pageIndex);
            CCView.skin(square, color, 0, 5, color);
            name.setText(analysis.getZoneLabel(pageIndex));
        }
        RecyclerView list = (RecyclerView) findViewById(ViewIds.list);
        section = new EdgeAnalyticSection(list, fragmentRef, analysis, pageIndex);
    }
}
