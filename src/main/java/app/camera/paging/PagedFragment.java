/*
 * A base class for fragments that serve as pages of a FragmentPagerAdapterBase. It turns fragment
 * lifecycle events into page callbacks that carry the pager, the page's index path and its item.
 * onCreateView gets the view from the subclass through createView and then reports
 * onPageViewReady. onViewCreated reports onPageAttached, and onResume and onPause toggle the
 * resumed flag and report onPageShown and onPageHidden. Each callback resolves the adapter and its
 * pager through weak references at the moment it runs, and is skipped when the adapter is unset or
 * collected. The fragment clears its cache on destroy and is kept across configuration changes.
 */
package app.camera.paging;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseSelectorFragment;

import com.fenvotor.android.adapter.CCIndexPath;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class PagedFragment extends BaseSelectorFragment {

    /**
     * This is weak so the page does not keep its adapter alive. It is assigned from outside, and
     * while it is null or cleared, every page callback and getCurrentItem are skipped.
     */
    public WeakReference<FragmentPagerAdapterBase> adapterRef;
    /**
     * The index path starts at (0, 0) until the owner assigns the page's real position. It is the
     * key passed to adapter.getItem for the item handed to each callback.
     */
    public CCIndexPath indexPath = CCIndexPath.CREATOR.create(0, 0);
    public HashMap cache;
    /**
     * This flag is true between onResume and onPause. onCreateView passes it as isSelected, so a
     * view created while the fragment is paused reports false.
     */
    public boolean resumed;

    public abstract View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container);

    /**
     * This is the default version. onDestroy calls it through dynamic dispatch, so a subclass
     * override runs in its place.
     */
    public void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedState) {
        super.onViewCreated(view, savedState);
        if (adapterRef != null) {
            FragmentPagerAdapterBase adapter = adapterRef.get();
            if (adapter != null) {
                // When the adapter has no pager reference, or its pager was collected, the
                // callback receives a null pager rather than being skipped.
                onPageAttached(adapter.pagerRef != null ? adapter.pagerRef.get() : null, indexPath, adapter.getItem(indexPath));
            }
        }
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This runs after super.onDestroy, so the cache stays intact while the superclass tears
        // down.
        clearCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (adapterRef != null) {
            FragmentPagerAdapterBase adapter = adapterRef.get();
            if (adapter != null) {
                onPageShown(adapter.pagerRef != null ? adapter.pagerRef.get() : null, indexPath, adapter.getItem(indexPath));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (adapterRef != null) {
            FragmentPagerAdapterBase adapter = adapterRef.get();
            if (adapter != null) {
                onPageHidden(adapter.pagerRef != null ? adapter.pagerRef.get() : null, indexPath, adapter.getItem(indexPath));
            }
        }
    }

    public void onPageSelectionChanged(@Nullable ViewPager pagerView, @NonNull CCIndexPath indexPath, Object item, boolean isSelected) { }

    public void onPageAttached(@Nullable ViewPager pagerView, @NonNull CCIndexPath indexPath, Object item) { }

    public void onPageDestroyed(@Nullable ViewPager pagerView, @NonNull CCIndexPath indexPath, Object item) { }

    public void onPageViewReady(@Nullable ViewPager pagerView, @Nullable View view, @NonNull CCIndexPath indexPath, Object item, boolean isSelected) { }

    public void onPageShown(@Nullable ViewPager pagerView, @NonNull CCIndexPath indexPath, Object item) { }

    public void onPageHidden(@Nullable ViewPager pagerView, @NonNull CCIndexPath indexPath, Object item) { }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedState) {
        // The subclass builds the view first, and only then does onPageViewReady receive it. A
        // null view from createView is still passed on.
        View view = createView(inflater, container);
        if (adapterRef != null) {
            FragmentPagerAdapterBase adapter = adapterRef.get();
            if (adapter != null) {
                onPageViewReady(adapter.pagerRef != null ? adapter.pagerRef.get() : null,  view, indexPath, adapter.getItem(indexPath), resumed);
            }
        }
        return view;
    }

    /**
     * Returns null when no adapter is linked or it has been collected. Otherwise it returns the
     * adapter's item for this page's index path.
     */
    public final Object getCurrentItem() {
        FragmentPagerAdapterBase adapter = adapterRef != null ? adapterRef.get() : null;
        return adapter != null ? adapter.getItem(indexPath) : null;
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        // Retaining is switched on here, after super.onCreate has already returned.
        setRetainInstance(true);
    }
}
