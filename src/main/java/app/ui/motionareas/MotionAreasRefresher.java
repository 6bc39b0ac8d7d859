package app.ui.motionareas;

/**
 * Posted by the analytic page cells after a change that alters which rows are shown or enabled
 * (the "enabled" toggle, a zone switched on or off): rebuilds the fragment's pages for the chosen
 * analytic and stays on the current page.
 */
public class MotionAreasRefresher implements Runnable {
    public final MotionAreasFragment parent;

    public MotionAreasRefresher(MotionAreasFragment parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        MotionAreasFragment.AreaPagerAdapter adapter = parent.areaAdapter;
        if (adapter != null && adapter.selectedAnalysis != null) {
            int page = Math.max(0, adapter.currentPosition);
            parent.setAnalysis(adapter.selectedAnalysis, page);
            // setAnalysis ends on page 0 (it sets the sections again under the dots)
            adapter.selectPage(page, false);
        }
    }
}
