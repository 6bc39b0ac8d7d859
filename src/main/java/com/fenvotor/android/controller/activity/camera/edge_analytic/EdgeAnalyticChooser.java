/*
 * Shows a swipeable row of analytics with one MotionAreaView page per item, and reports the page
 * the user settles on. initialize finds the ViewPager and sets its page transformer. bind stores
 * the listener and builds the adapter, then setupPager attaches it and jumps to the adapter's
 * selected page, so initialize must run before bind. The adapter holds the item list and the
 * selected index, and both getSelectedRegion and the page-change callback read them.
 */
package com.fenvotor.android.controller.activity.camera.edge_analytic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.ui.motionareas.MotionAreaView;
import app.ui.motionareas.MotionAreasFragment;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.view.CCView;

import java.lang.ref.WeakReference;
import java.util.List;

public class EdgeAnalyticChooser extends CCView
{
    /**
     * Created once by initAdapter and then kept.
     */
    public RegionPagerAdapter adapter;

    public static class RegionItem
    {
        public EdgeAnalyticManager.Analytic region = null;

        public RegionItem(EdgeAnalyticManager.Analytic newRegion)
        {
            region = newRegion;
        }
    }

    public interface ItemSelectionListener
    {
        void onAnalysisChosen(RegionItem item);
    }

    public ItemSelectionListener itemListener;

    public ViewPager viewPager;

    /**
     * Returns null when there is no adapter yet or the selected index is past the end of the list.
     */
    @Nullable
    public EdgeAnalyticManager.Analytic getSelectedRegion()
    {
        EdgeAnalyticManager.Analytic result = null;

        if (adapter != null)
        {
            if (adapter.selectedIndex < adapter.items.size())
            {
                RegionItem item = adapter.items.get(adapter.selectedIndex);
                if (item != null)
                {
                    result = item.region;
                }
            }
        }

        return result;
    }

    public EdgeAnalyticChooser(Context context)
    {
        this(context, null);
    }

    public EdgeAnalyticChooser(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public EdgeAnalyticChooser(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setupPager()
    {
        viewPager.setAdapter(adapter);

        // Removes listeners from an earlier setup, so repeated calls do not report a page change
        // twice.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                // Skips a position that already matches, so the initial setCurrentItem below,
                // which targets that same index, reports no choice.
                if (position != adapter.selectedIndex)
                {
                    adapter.selectedIndex = position;

                    if (itemListener != null)
                    {
                        // The listener given to bind must be a MotionAreasFragment, because it is
                        // cast to that type here.
                        RegionItem item = adapter.items.get(adapter.selectedIndex);
                        ((MotionAreasFragment) itemListener).onAnalysisChosen(item);
                    }
                }
            }
        });

        // Jumps without animation to the page that matches the current region.
        viewPager.setCurrentItem(adapter.selectedIndex, false);
    }


    public void bind(ItemSelectionListener listener, List<RegionItem> regionItems, @Nullable EdgeAnalyticManager.Analytic currentRegion)
    {
        itemListener = listener;

        initAdapter(regionItems, currentRegion);
    }

    /**
     * Builds the adapter only on the first call; later calls keep the existing adapter with its
     * items and index, ignore the new arguments, and only reattach it.
     */
    public void initAdapter(List items, @Nullable EdgeAnalyticManager.Analytic currentRegion)
    {
        if (adapter == null)
        {
            adapter = new RegionPagerAdapter(this, items, currentRegion);
        }

        setupPager();
    }

    @Override
    public void initialize(Configuration configuration)
    {
        super.initialize(configuration);

        setBackgroundColor(Color.TRANSPARENT);

        viewPager = findViewById(ViewIds.scrollView);

        // Keeps up to five pages on each side of the current one, so their views are not recreated
        // while swiping.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setPageMargin(0);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer()
        {
            public void transformPage(View page, float position)
            {
                // Pages shrink and fade with distance from the centre but never below 80%:
                // position 0 gives 1, 0.1 gives 0.9, and 0.2 or further gives 0.8.
                float scale =  1.0f - Math.abs(position);
                float result = Math.min(1.0f, Math.max(0.8f, scale));

                page.setScaleX(result);
                page.setScaleY(result);
                page.setAlpha(result);
            }
        });
    }

    @Override
    public int layoutRes()
    {
        return LayoutIds.edge_analytic_chooser;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches on the chooser itself go to the pager, so a swipe anywhere on it changes the
        // page.
        return viewPager.onTouchEvent(event);
    }

    public class RegionPagerAdapter extends androidx.viewpager.widget.PagerAdapter
    {
        public int selectedIndex = 0;

        public List<RegionItem> items = null;

        /**
         * The starting selection is the first item whose region type equals the current region's
         * type by ==; with no current region or no match it stays 0.
         */
        public RegionPagerAdapter(EdgeAnalyticChooser parent, List<RegionItem> newItems, @Nullable EdgeAnalyticManager.Analytic currentRegion)
        {
            new WeakReference<>(parent);

            items = newItems;

            if (currentRegion != null)
            {
                for (int i = 0; i < newItems.size(); i ++)
                {
                    RegionItem item = newItems.get(i);

                    if (item.region.getType() == currentRegion.getType())
                    {
                        selectedIndex = i;
                        break;
                    }
                }
            }
        }

        public int getCount()
        {
            return items.size();
        }

        public float getPageWidth (int position)
        {
            // Each page takes the full pager width.
            return 1;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position)
        {
            // Each page gets a new MotionAreaView, and the view itself is the key returned to the
            // pager; isViewFromObject matches it by identity and destroyItem removes it.
            RegionItem item = items.get(position);

            MotionAreaView view = new MotionAreaView(getContext());

            view.initialize(null);

            view.setup(item.region);

            container.addView(view);

            return view;
        }

        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
        {
            View view = (View) object;
            container.removeView(view);
        }

        public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
        {
            return view == (View) object;
        }
    }
}
