/*
 * Shows a row of tappable icon tabs, one per upgrade page type, each with a count badge, and ties
 * them to a ViewPager. setItems rebuilds the tabs and wires each tap to the listener's ViewPager.
 * layoutItems positions the tabs by hand once the view has a size, and updateItemStyles blends
 * each tab's color and scale from the pager's scroll fraction. Tabs and badges are found again
 * through the tags "LABEL" and "BADGE", so the creator methods and the lookups must use the same
 * tags.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import app.ids.StringResources;
import app.ref.WeakList;
import app.ref.WeakRef;
import app.camera.session.SessionManager;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.ui.upgradecenter.UpgradeCenterFragment;

import com.joanzapata.iconify.widget.IconTextView;

import app.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class UpgradeCenterHeaderView extends CCView {
    /**
     * Declares no methods. The tap handler in setItems casts the listener to UpgradeCenterFragment
     * to reach its viewPager, so only that type works here.
     */
    public interface ItemSelectListener {
    }

    /**
     * Every setItems call appends to this, and nothing here clears it, unlike itemLayouts.
     */
    public WeakList items = new WeakList();
    /**
     * Holds one container per item in the order given, so a tab's index here matches its page
     * index in the pager.
     */
    public ArrayList<RelativeLayout> itemLayouts = new ArrayList<>();
    /**
     * Both colors stay 0 until setItems derives them from the border color; updateItemStyles
     * blends between them.
     */
    public int startColor = 0;
    public int endColor = 0;

    public UpgradeCenterHeaderView(Context context) {
        this(context, null);
    }

    public UpgradeCenterHeaderView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public UpgradeCenterHeaderView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    // Blends from the start to the end channel value by the given percentage
    public static int blendColor(int startColor, int endColor, int percentage) {
        // Example: channels 200 and 40 at 25 give (200*75 + 40*25)/100 = 160. Swapping the
        // arguments gives 80.
        return (startColor * (100 - percentage) + (endColor * (percentage))) / 100;
    }

    /**
     * Page types other than the three handled cases get an empty icon string. The "LABEL" tag lets
     * updateItemStyles find this view.
     */
    public final IconTextView createIconView(UpgradeCenterItem.UpgradePageType upgradePageType) {
        IconTextView iconTextView = new IconTextView(getContext());
        iconTextView.setBackgroundColor(Color.TRANSPARENT);
        String iconStr = "";

        switch (upgradePageType) {
            case UpgradeCenterPageType_UP_TO_DATE:
                iconStr = SessionManager.instance.context.getString(StringResources.APP_UPGRADE_CENTER_HEADER_ICON_UP_TO_DATE);
                break;
            case UpgradeCenterPageType_UPGRADABLE:
                iconStr = SessionManager.instance.context.getString(StringResources.APP_UPGRADE_CENTER_HEADER_ICON_UPGRADABLE);
                break;
            case UpgradeCenterPageType_ERROR:
                iconStr = SessionManager.instance.context.getString(StringResources.APP_UPGRADE_CENTER_HEADER_ICON_ERROR);
                break;
        }

        iconTextView.setText(iconStr, TextView.BufferType.NORMAL);
        iconTextView.setGravity(Gravity.CENTER);
        iconTextView.setTextSize(25);
        iconTextView.setTag("LABEL");
        iconTextView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return iconTextView;
    }

    public final TextView createBadgeView() {
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(8);
        textView.setTag("BADGE");

        // Sizes and offsets are raw pixels: a 36-pixel square centered in the tab and shifted 28
        // pixels right and 28 up, toward its top-right corner.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(36, 36);

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        textView.setTranslationX(28);
        textView.setTranslationY(-28);
        textView.setLayoutParams(layoutParams);

        // Draw the circle background using CCView.skin
        int color = startColor; // Color for the circle

        // During setItems this still holds the previous colors, or 0, because they are computed
        // after the tabs are built; updateItemStyles(0) reskins every badge right after.
        CCView.skin(textView, color, 30, 2, color);

        return textView;
    }

    /**
     * An index past the last tab is ignored. The scale-in animation plays only when the shown
     * number changes and is positive, so repeating the same count shows nothing new. A count of
     * zero or less hides the badge, though its text is still stored.
     */
    public void setBadgeCount(int count, int itemIndex) {
        if (itemIndex < itemLayouts.size()) {
            RelativeLayout layout = itemLayouts.get(itemIndex);
            TextView badgeView = (TextView) layout.findViewWithTag("BADGE");
            boolean isUpdate = badgeView.getText().toString().equals(String.valueOf(count)) == false;

            badgeView.setText(String.valueOf(count));

            if (count > 0) {
                badgeView.setVisibility(View.VISIBLE);

                if (isUpdate) {
                    ScaleAnimation scaleAnimation = new ScaleAnimation(
                            0.0f, 1.0f, // Start and end values for the X axis scaling
                            0.0f, 1.0f, // Start and end values for the Y axis scaling
                            Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                            Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
                    scaleAnimation.setDuration(300); // Set animation duration
                    scaleAnimation.setInterpolator(new OvershootInterpolator());
                    badgeView.startAnimation(scaleAnimation);
                }
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    public void setItems(List<Object> newItems, ItemSelectListener listener) {
        // Held weakly so the tabs do not keep the listener alive; taps do nothing once the
        // listener is collected.
        WeakRef<ItemSelectListener> listenerRef = new WeakRef<>(listener);

        this.items.addAll(newItems);

        // Removes the previous tabs before building new ones, so repeated calls replace the tabs
        // rather than stack them.
        for (RelativeLayout layout : this.itemLayouts) {
            removeView(layout);
        }

        this.itemLayouts.clear();

        for (Object d : newItems) {
            RelativeLayout containerView = new RelativeLayout(getContext());
            containerView.setClipChildren(false);

            IconTextView iconTextView = createIconView((UpgradeCenterItem.UpgradePageType) d);
            TextView badgeView = createBadgeView();

            containerView.addView(iconTextView);
            containerView.addView(badgeView);
            containerView.setEnabled(true);
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerRef.get() != null) {
                        // indexOf returns the first equal entry, so duplicate page types in
                        // newItems all select the first matching page.
                        int index = newItems.indexOf(d);
                        ViewPager viewPager = ((UpgradeCenterFragment) listenerRef.get()).viewPager;

                        if (viewPager != null) {
                            viewPager.setCurrentItem(index, true);
                        }
                    }
                }
            });

            addView(containerView);

            this.itemLayouts.add(containerView);
        }

        // Derives both colors from the border color with factors 1.0 and 0.25, then styles the
        // tabs at scroll 0 so the first tab is focused.
        this.startColor = AppLogger.scaleColor(CCView.BorderColor(), 1.0f);
        this.endColor = AppLogger.scaleColor(CCView.BorderColor(), 0.25f);

        updateItemStyles(0);
    }

    /**
     * Splits the width into equal slots by integer division, with a 10-pixel margin on each side.
     * Example: width 300 and 3 tabs give slots of 100, so tab 1 spans 110 to 190, 80 pixels wide
     * and full height. With no tabs the loop body, and its division, never runs.
     */
    public void layoutItems() {
        int index = 0;

        for (RelativeLayout containerView : itemLayouts) {
            int totalWidth = getWidth();
            float totalHeight = getHeight();
            float startX = 0;
            float startY = 0;
            float itemWidth = (totalWidth / itemLayouts.size());
            float itemMargin = 10;
            Rect itemFrame = new Rect((int) (startX + index * itemWidth + itemMargin), (int) startY,
                    (int) (startX + index * itemWidth + itemMargin + (itemWidth - itemMargin * 2)), (int) (startY + totalHeight));

            containerView.setLayoutParams(new ViewGroup.LayoutParams(itemFrame.width(), itemFrame.height()));
            containerView.setX(itemFrame.left);
            containerView.setY(itemFrame.top);

            index++;
        }
    }

    @Override
    public void initialize(Configuration configuration) {
        super.initialize(configuration);

        // The listener removes itself on its first callback, so layoutItems runs once, after the
        // next layout pass. onConfigurationChanged calls initialize again and so schedules another
        // pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                layoutItems();
            }
        });
    }

    @Override
    public int layoutRes() {
        return 0;
    }

    public void updateItemStyles(float scrollX) {
        int index = 0;
        int itemCount = itemLayouts.size();

        for (RelativeLayout containerView : itemLayouts) {
            IconTextView iconTextView = (IconTextView) containerView.findViewWithTag("LABEL");
            TextView badgeView = (TextView) containerView.findViewWithTag("BADGE");
            // scrollX runs from 0 to 1 over the whole pager, and (itemCount - 1) * scrollX is the
            // fractional page position. Example: 3 items at scrollX 0.25 gives position 0.5, so
            // items 0 and 1 get 0.5 and item 2 gets 0. A fully focused item blends at 0%, taking
            // the start color.
            float focusfulness = Math.max(1f - Math.abs((itemCount - 1) * scrollX - index), 0f); // Value between 0 and 1
            // The blend percentage is 100 * (1 - focus), truncated, and Color.rgb makes the result
            // opaque. Example: focus 0.5 gives 50, the midpoint of each channel.
            int blendedColor = Color.rgb(blendColor(Color.red(this.startColor), Color.red(this.endColor), (int) (100 * (1f - focusfulness))),
                    blendColor(Color.green(this.startColor), Color.green(this.endColor), (int) (100 * (1f - focusfulness))),
                    blendColor(Color.blue(this.startColor), Color.blue(this.endColor), (int) (100 * (1f - focusfulness))));

            iconTextView.setTextColor(blendedColor);
            // Builds a new drawable for each badge on every call.
            CCView.skin(badgeView, blendedColor, 30, 2, blendedColor);
            // Example: focus 0.5 scales the tab to 1.25.
            float scaleFactor = 1f + focusfulness * 0.5f; // Scale anywhere from 1.0 to 1.5

            containerView.setScaleX(scaleFactor);
            containerView.setScaleY(scaleFactor);

            index++;
        }
    }
}
