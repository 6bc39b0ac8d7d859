/*
 * Holds the state behind one edge analytic filter row: the analytic it shows, whether it is
 * enabled, and a listener typed by EdgeAnalyticFilter. FilterItemSection keeps these objects as
 * entries, and EdgeAnalyticFilterCell reads the analytic and the enabled flag when it binds them.
 */
package com.fenvotor.android.obfuscation.viewholders;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.obfuscation.sliders.EdgeAnalyticFilter;

public final class EdgeAnalyticFilterItem {
    public EdgeAnalyticManager.Analytic analytic;
    /**
     * New items start enabled, so the cell draws them with the selected color and a visible
     * chevron until setEnabled(false) is called.
     */
    public boolean enabled = true;
    public EdgeAnalyticFilter.EdgeAnalyticFilterListener listener;

    public final EdgeAnalyticManager.Analytic getAnalytic() {
        return this.analytic;
    }

    public final void setAnalytic(EdgeAnalyticManager.Analytic analytic) {
        this.analytic = analytic;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final EdgeAnalyticFilter.EdgeAnalyticFilterListener getListener() {
        return this.listener;
    }

    public final void setListener(EdgeAnalyticFilter.EdgeAnalyticFilterListener edgeAnalyticFilterListener) {
        this.listener = edgeAnalyticFilterListener;
    }

    /**
     * Neither argument is checked, and with a null analytic the cell shows a null label and color
     * 0.
     */
    public EdgeAnalyticFilterItem(EdgeAnalyticManager.Analytic analytic, EdgeAnalyticFilter.EdgeAnalyticFilterListener edgeAnalyticFilterListener) {
        super();
        this.analytic = analytic;
        this.listener = edgeAnalyticFilterListener;
    }
}
