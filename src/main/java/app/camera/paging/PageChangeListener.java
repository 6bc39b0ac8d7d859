/*
 * Page-change listener that keeps the selected position in a FragmentPagerAdapterBase. It compares
 * each scroll callback's position with the adapter's selectedPosition. When the pager rests on a
 * different page, it first calls onPageHidden on the fragment of the old position. It then stores
 * the new position and calls onPageSelectionChanged on the new page's fragment. The adapter's weak
 * pager reference supplies the view passed to those fragments.
 */
package app.camera.paging;

import androidx.viewpager.widget.ViewPager;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.view.CCViewPager;

import java.lang.ref.WeakReference;

public final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    public PageChangeListener(FragmentPagerAdapterBase adapter, CCViewPager view)
    {
        this.selection = adapter;
        this.pager = view;
    }

    @Override
    public void onPageSelected(int position) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    // Called while the pager scrolls; once a page has settled, the old and new page are told about the change.
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // This runs on every scroll callback, including mid-swipe ones, before any check that a
        // page has settled.
        this.selection.onPagesChanged();

        CCIndexPath indexPath;
        // An offset of exactly 0 means the page is fully in place. In a swipe from page 1 to page
        // 2, the calls with offsets between 0 and 1 are skipped, and only the final (2, 0.0) call
        // passes.
        if (position != this.selection.selectedPosition && positionOffset == 0.0F
                && !(this.selection.selectedPosition == position)) {

            CCViewPager selectedPager = null;
            PagedFragment fragment;
            // A negative selectedPosition means nothing was selected, so no page is told it was
            // hidden.
            if (this.selection.selectedPosition >= 0) {
                indexPath = CCIndexPath.CREATOR.create(this.selection.selectedPosition, 0);
                WeakReference<CCViewPager> pagerRef = this.selection.pagerRef;
                // The pager comes from the adapter's weak reference, not the pager field; once it
                // is cleared, no fragment callbacks are made.
                CCViewPager previousPager = pagerRef != null ? pagerRef.get() : null;
                if (previousPager != null) {
                    fragment = this.selection.getFragment(this.selection.selectedPosition);
                    if (fragment != null) {
                        fragment.onPageHidden(previousPager, indexPath, this.selection.getItem(indexPath));
                    }
                }
            }

            // This is read before selectedPosition is overwritten, so the new fragment learns
            // whether this is the first selection.
            boolean wasUnselected = this.selection.selectedPosition < 0;
            this.selection.selectedPosition = position;
            if (this.selection.selectedPosition >= 0) {
                CCIndexPath selectedPath = CCIndexPath.CREATOR.create(this.selection.selectedPosition, 0);
                WeakReference<CCViewPager> pagerRef = this.selection.pagerRef;
                if (pagerRef != null) {
                    selectedPager = pagerRef.get();
                }
                if (selectedPager != null) {
                    fragment = this.selection.getFragment(this.selection.selectedPosition);
                    if (fragment != null) {
                        fragment.onPageSelectionChanged(selectedPager, selectedPath, this.selection.getItem(selectedPath), wasUnselected);
                    }
                }
            }
        }

    }

    public final FragmentPagerAdapterBase selection;
    public final CCViewPager pager;
}
