/*
 * Base PagerAdapter that turns the entries of the first section into pages: position p maps to
 * path (p, 0). For each page it asks createHolder for a PageHolder, inflates its view and keeps
 * the holder in a position-keyed map until the page is destroyed. currentPosition tracks the
 * selected page, and updateSelection notifies the old and new holders when it changes.
 * attachToPager must run first; it stores the weak pager reference, sets this as the pager's
 * adapter and installs the scroll listener that drives selection. setSections replaces the data,
 * resets the selection and reloads the pages.
 */
package app.camera.paging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.view.CCViewPager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PagerAdapterBase extends androidx.viewpager.widget.PagerAdapter implements Bindable {
    /**
     * Weak, so the adapter does not keep the pager alive; it is null until attachToPager runs.
     */
    public WeakReference<CCViewPager> pagerRef;
    /**
     * -1 means no page is selected, which is the value set by setSections. Before that, the int
     * defaults to 0.
     */
    public int currentPosition;
    @NotNull
    public HashMap<Integer, PageHolder> holders = new HashMap();
    @Nullable
    public SectionList sections = new SectionList();

    /**
     * May return null; instantiateItem then falls back to a SimplePageFragment.
     */
    @Nullable
    public abstract PageHolder createHolder(@Nullable ViewPager pager, @NotNull CCIndexPath indexPath);

    // Removes the page view at the given position and drops its holder.
    @Override
    public void destroyItem(@NotNull ViewGroup container, int position, @NotNull Object object) {
        // object is the View returned by instantiateItem, so this cast holds.
        container.removeView((View) object);
        CCIndexPath indexPath = CCIndexPath.CREATOR.create(position, 0);
        PageHolder vh = this.holders.get(position);
        if (vh != null) {
            WeakReference<CCViewPager> ref = this.pagerRef;
            // The holder is told with flag false just before its map entry is dropped.
            vh.onPageSettled(ref != null ? ref.get() : null, indexPath, this.entryAt(indexPath), false);
        }

        this.holders.remove(position);
    }

    public int getSectionEntryCount(int sectionIndex) {
        int count = 0;
        // Yields 0 when there are no sections or sectionIndex is past the last section.
        if (this.sections != null && sectionIndex < this.sections.size()) {
            PageSection section = this.sections.get(sectionIndex);
            if (section == null) {
                throw new NullPointerException();
            }
            List<Object> entries = section.getEntries();
            if (entries != null) {
                count = entries.size();
            }
        }
        return count;
    }

    public final void forEachHolder(@NotNull PageVisitor enumerator) {
        // HashMap iteration order does not follow page position.
        for (Map.Entry<Integer, PageHolder> entry : this.holders.entrySet()) {
            int position = entry.getKey();
            PageHolder holder = entry.getValue();
            enumerator.visit(CCIndexPath.CREATOR.create(position, 0), holder);
        }

    }

    // Number of pages: the entries of the first section.
    @Override
    public int getCount() {
        return this.getSectionEntryCount(0);
    }

    @Override
    public int getItemPosition(@NotNull Object obj) {
        // -2 is PagerAdapter.POSITION_NONE, so every notifyDataSetChanged makes the pager destroy
        // and re-create all pages.
        return -2;
    }

    // Creates the page view at the given position and binds its holder.
    @Override
    @NotNull
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        CCIndexPath indexPath = CCIndexPath.CREATOR.create(position, 0);
        // If a holder is still mapped at this position, it gets onPageSettled with true. The put
        // below then replaces it with the new holder.
        boolean hadViewHolder = this.holders.containsKey(position);
        if (hadViewHolder) {
            PageHolder vh = this.holders.get(position);
            if (vh != null) {
                WeakReference<CCViewPager> oldRef = this.pagerRef;
                vh.onPageSettled(oldRef != null ? oldRef.get() : null, indexPath, this.entryAt(indexPath), hadViewHolder);
            }
        }

        CCViewPager pager = null;
        WeakReference<CCViewPager> ref = this.pagerRef;
        if (ref != null) {
            pager = ref.get();
        }

        PageHolder holder = this.createHolder(pager, indexPath);
        if (holder == null) {
            holder = new SimplePageFragment();
        }

        // The context comes from the attached pager, so attachToPager must have run before pages
        // are instantiated.
        Context context = null;
        ref = this.pagerRef;
        if (ref != null) {
            CCViewPager viewPager = ref.get();
            if (viewPager != null) {
                context = viewPager.getContext();
            }
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = holder.createView(inflater, container);
        // The view reference is set before the holder callback, and the return value is read back
        // from it below.
        holder.viewRef = new WeakReference<>(v);
        container.addView(v);
        this.holders.put(position, holder);
        ref = this.pagerRef;
        holder.onPageSelectionChanged(ref != null ? ref.get() : null, indexPath, this.entryAt(indexPath), hadViewHolder);
        // After setSections resets currentPosition to -1, creating page 0 selects it through
        // updateSelection(0). With the default of 0, no call is made.
        if (this.currentPosition < 0 && position == 0) {
            this.updateSelection(0);
        }

        WeakReference<View> viewRef = holder.viewRef;
        if (viewRef == null) {
            throw new NullPointerException();
        }

        // The view was just added to container, which holds it strongly, so the weak reference is
        // still set.
        Object view = viewRef.get();
        if (view == null) {
            throw new NullPointerException();
        }

        return view;
    }

    @Override
    public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
        return view == object;
    }

    @Nullable
    public Object entryAt(@Nullable CCIndexPath indexPath) {
        SectionList sections = this.sections;
        // Out-of-range paths give null. For example, path (3, 0) with a first section of three
        // entries passes this check but fails the item check below.
        if (sections == null || indexPath == null || indexPath.section >= sections.size()) {
            return null;
        }
        PageSection section = sections.get(indexPath.section);
        if (section != null && indexPath.item < section.getEntryCount()) {
            return section.getEntry(indexPath.item);
        }

        return null;
    }

    public void setSections(@Nullable SectionList sections) {
        this.sections = sections;
        // Setting -1 makes any later updateSelection target count as a change.
        this.currentPosition = -1;
        this.notifyDataSetChanged();
        if (this.sections != null) {
            // This has an effect only when a pager is attached.
            this.selectPage(0, false);
        }

    }

    /**
     * Does nothing if no pager is attached or it has been collected.
     */
    public final void selectPage(int index, boolean animated) {
        WeakReference<CCViewPager> ref = this.pagerRef;
        if (ref != null) {
            ViewPager pager = ref.get();
            if (pager != null) {
                pager.setCurrentItem(index, animated);
            }
        }

    }

    /**
     * Empty hook for subclasses, called on every scroll callback from the listener installed by
     * attachToPager.
     */
    public void onPageScrolled(@Nullable ViewPager viewPager, int position, float positionOffset, int positionOffsetPixels) {
    }

    public final void attachToPager(@Nullable CCViewPager viewPager) {
        if (viewPager != null) {
            this.pagerRef = new WeakReference<>(viewPager);
            viewPager.setAdapter(this);
            // This removes every listener added to this pager earlier, before adding the adapter's
            // own.
            viewPager.clearOnPageChangeListeners();
            WeakReference<CCViewPager> ref = this.pagerRef;
            if (ref != null) {
                ViewPager pager = ref.get();
                if (pager != null) {
                    pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            PagerAdapterBase.this.onPageScrolled(viewPager, position, positionOffset, positionOffsetPixels);
                            // Offset 0 means the page has settled. A swipe from page 0 to page 1
                            // ends with the call (1, 0.0), which runs updateSelection(1).
                            if (position != currentPosition && positionOffset == 0.0F) {
                                PagerAdapterBase.this.updateSelection(position);
                            }

                        }

                        @Override
                        public void onPageSelected(int position) {}

                        @Override
                        public void onPageScrollStateChanged(int state) {}
                    });
                }
            }

            // Puts the pager back on the stored selection without animation.
            this.selectPage(this.currentPosition, false);
        }
    }

    /**
     * Does nothing when to equals currentPosition. Otherwise the old holder gets onPageDestroyed,
     * then the new holder gets onPageHidden; positions with no live holder get no call.
     */
    public final void updateSelection(int to) {
        if (this.currentPosition != to) {
            CCViewPager v = null;
            CCIndexPath indexPath;
            PageHolder vh;
            if (this.currentPosition >= 0) {
                indexPath = CCIndexPath.CREATOR.create(this.currentPosition, 0);
                vh = this.holders.get(this.currentPosition);
                if (vh != null) {
                    WeakReference<CCViewPager> ref = this.pagerRef;
                    vh.onPageDestroyed(ref != null ? ref.get() : null, indexPath, this.entryAt(indexPath));
                }
            }

            // Set between the two notifications, so each holder gets its own path and entry.
            this.currentPosition = to;
            if (this.currentPosition >= 0) {
                indexPath = CCIndexPath.CREATOR.create(this.currentPosition, 0);
                vh = this.holders.get(this.currentPosition);
                if (vh != null) {
                    WeakReference<CCViewPager> ref = this.pagerRef;
                    if (ref != null) {
                        v = ref.get();
                    }

                    vh.onPageHidden(v, indexPath, this.entryAt(indexPath));
                }
            }
        }

    }

    /**
     * Calls onPageShown on every live holder with its current entry, for example after entries
     * change without setSections.
     */
    public void rebindAll() {
        this.forEachHolder(new PageVisitor() {
            @Override
            public void visit(@NotNull CCIndexPath indexPath, @NotNull PageHolder viewHolder) {
                WeakReference<CCViewPager> ref = PagerAdapterBase.this.pagerRef;
                viewHolder.onPageShown(ref != null ? ref.get() : null, indexPath, PagerAdapterBase.this.entryAt(indexPath));
            }
        });
    }
}
