/*
 * A page holder that inflates the default page layout and shows the page's row index in its text
 * view each time the page's selection state changes. Its settled, destroyed, hidden and shown
 * callbacks have empty bodies. It looks up the text view with findView on every call instead of
 * keeping a reference to it.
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

public final class SimplePageFragment extends PageHolder {

    @NonNull
    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        // attachToRoot is false, so the returned view is not added to the container here.
        View view = inflater.inflate(LayoutIds.default_page_layout, container, false);
        return view;
    }

    @Override
    public void onPageSettled(@Nullable ViewPager pagerView,
                              @NonNull CCIndexPath indexPath,
                              @Nullable Object item,
                              boolean isSelected) {
    }

    @Override
    public void onPageSelectionChanged(@Nullable ViewPager pagerView,
                                       @NonNull CCIndexPath indexPath,
                                       @Nullable Object item,
                                       boolean isSelected) {
        // The cast assumes the view with this id is a TextView. The row is shown whether the page
        // became selected or deselected, so row 4 shows "4" either way.
        TextView textView = (TextView) findView(ViewIds.textView);
        if (textView != null) {
            textView.setText(String.valueOf(indexPath.row));
        }
    }

    @Override
    public void onPageDestroyed(@Nullable ViewPager pagerView,
                                @NonNull CCIndexPath indexPath,
                                @Nullable Object item) {
    }

    @Override
    public void onPageHidden(@Nullable ViewPager pagerView,
                             @NonNull CCIndexPath indexPath,
                             @Nullable Object item) {
    }

    @Override
    public void onPageShown(@Nullable ViewPager pagerView,
                            @NonNull CCIndexPath indexPath,
                            @Nullable Object item) {
    }
}
