/*
 * A concrete paged fragment that inflates the default page layout and writes the page's row index
 * into that layout's text view once the base class reports the view as ready. Its attach, destroy
 * and selection callbacks have empty bodies. It keeps its own map, defaultCache. Its clearCache
 * empties only that map and does not call the base version, so the base class's cache field is not
 * cleared by this class.
 */
package app.camera.paging;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.fenvotor.android.adapter.CCIndexPath;

import java.util.HashMap;

public final class DefaultPageFragment extends PagedFragment {

    @NonNull
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.default_page_layout, container, false);
    }

    @Override
    public void onPageViewReady(@Nullable ViewPager pagerView,
                                @Nullable View view,
                                @NonNull CCIndexPath indexPath,
                                Object item,
                                boolean isSelected) {
        // The view parameter is nullable, so the lookup is skipped when there is no view. For an
        // index path whose row is 3, the text becomes "3".
        TextView textView = view != null ? view.findViewById(ViewIds.textView) : null;
        if (textView != null) {
            textView.setText(String.valueOf(indexPath.row));
        }
    }

    @Override
    public void onPageAttached(@Nullable ViewPager pagerView,
                               @NonNull CCIndexPath indexPath,
                               Object item) {
    }

    @Override
    public void onPageDestroyed(@Nullable ViewPager pagerView,
                                @NonNull CCIndexPath indexPath,
                                Object item) {
    }

    @Override
    public void onPageSelectionChanged(@Nullable ViewPager pagerView,
                                       @NonNull CCIndexPath indexPath,
                                       Object item,
                                       boolean isSelected) {
    }

    /**
     * This map is separate from the inherited cache field, and the overriding clearCache below
     * empties only this one.
     */
    public HashMap defaultCache;

    @Override
    public void clearCache() {
        if (defaultCache != null) {
            defaultCache.clear();
        }
    }

    @Override
    public void onDestroy() {
        // super.onDestroy already calls clearCache, which dispatches to this override, so the call
        // after it clears defaultCache a second time.
        super.onDestroy();
        clearCache();
    }
}
