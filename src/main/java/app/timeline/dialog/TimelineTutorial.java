package app.timeline.dialog;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.view.timeline.TimelineView;

import app.ids.BoolIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.ref.AppUtils;
import app.log.AppLogger;

import java.util.ArrayList;

/**
 * This class manages the steps to display the tutorial.
 */
public class TimelineTutorial {
    public TimelineFragment fragment;
    public TutorialListener listener;
    /**
     * Index into the three parallel lists below. show() and hide() reset it to 0, and showStep
     * moves it forward by one per step.
     */
    public int stepIndex = 0;
    public Button skipButton = null;
    public RelativeLayout overlayLayout = null;
    public View highlightView = null;
    /**
     * targetViews, helpTexts and helpIcons are parallel lists. Entries must be added together and
     * in the same order, because the same stepIndex reads all three.
     */
    public ArrayList<View> targetViews = null;
    public ArrayList<String> helpTexts = null;
    /**
     * An icon value of 0 means the highlight gets no icon.
     */
    public ArrayList<Integer> helpIcons = null;
    public ImageView arrowView = null;
    public TextView helpTextView = null;

    /**
     * Clients implement this interface to be notified when the tutorial is hidden or shown.
     */
    public interface TutorialListener {
        public void onStepShown(TimelineTutorial tutorial);
        public void onStepHidden(TimelineTutorial tutorial);
    }

    /**
     * The 'Next Step' view click listener.
     */
    private class NextStepClickListener implements View.OnClickListener {
        TimelineTutorial tutorial;

        /**
         * @param tut
         */
        NextStepClickListener(TimelineTutorial tut) {
            super();
            this.tutorial = tut;
        }

        /**
         * @param view
         */
        @Override
        public void onClick(View view) {
            // past the last step the tap closes the tutorial
            if (tutorial.stepIndex >= tutorial.targetViews.size())
                tutorial.hide();
            else
                tutorial.showStep(true);
        }
    }

    private class ActionClickListener implements View.OnClickListener {
        TimelineTutorial tutorial;

        /**
         * @param tut
         */
        ActionClickListener(TimelineTutorial tut) {
            super();
            this.tutorial = tut;
        }

        /**
         * @param view
         */
        @Override
        public void onClick(View view) {
            tutorial.hide();
        }
    }

    /**
     * If the fragment's rootView is still null, every view field and list stays null. Only the
     * visibility toggles in show() and hide() check for that.
     */
    public TimelineTutorial(TimelineFragment frag, TutorialListener listener) {

        // save fragment reference
        this.fragment = frag;
        this.listener = listener;

        // if root view is ready
        if (this.fragment.rootView != null) {
            // find arrow indicator
            arrowView = (ImageView) this.fragment.rootView.findViewById(ViewIds.arrow_image_view);

            // initialize
            Resources resources = this.fragment.getResources();
            // When this flag is set, the media controls get their icon resource. Otherwise they
            // get 0, like the other steps.
            boolean useFaIcons = resources.getBoolean(BoolIds.APP_MENU_USE_FA);
            helpTexts = new ArrayList<>();
            helpIcons = new ArrayList<>();
            targetViews = new ArrayList<>();

            // if live view control visible
            if ((this.fragment.liveViewControl != null) &&
                    (this.fragment.liveViewControl.getVisibility() == View.VISIBLE)) {

                // add it
                targetViews.add(this.fragment.liveViewControl);
                helpTexts.add(resources.getString(StringResources.Help_Text_live_view_control));
                helpIcons.add(0);
            }

            // if play/pause control available
            if (this.fragment.playControl != null) {

                // add it
                targetViews.add(this.fragment.playControl);
                helpTexts.add(resources.getString(StringResources.Help_Text_play_control));
                helpIcons.add(useFaIcons? StringResources.PLAY_MEDIA_FA_ICON : 0);
            }

            // if previous control available
            if (this.fragment.previousControl != null) {

                // add it
                targetViews.add(this.fragment.previousControl);
                helpTexts.add(resources.getString(StringResources.Help_Text_previous_control));
                helpIcons.add(useFaIcons? StringResources.PREVIOUS_MEDIA_FA_ICON : 0);
            }

            // if next control available
            if (this.fragment.nextControl != null) {

                // add it
                targetViews.add(this.fragment.nextControl);
                helpTexts.add(resources.getString(StringResources.Help_Text_next_control));
                helpIcons.add(useFaIcons? StringResources.NEXT_MEDIA_FA_ICON : 0);
            }

            // if calendar control available
            if (this.fragment.calendarControl != null) {

                // add it
                targetViews.add(this.fragment.calendarView);
                helpTexts.add(resources.getString(StringResources.Help_Text_calendar_control));
                helpIcons.add(useFaIcons? StringResources.CALENDAR_FA_ICON : 0);

                // add timeline
                targetViews.add(this.fragment.timelineView);
                helpTexts.add(resources.getString(StringResources.Help_Text_timeline_view));
                helpIcons.add(0);

                // add scale
                targetViews.add(this.fragment.scaleContainer);
                helpTexts.add(resources.getString(StringResources.Help_Text_scale_container));
                helpIcons.add(0);
            }

            // locate activity owner
            TimelineActivity activity = (TimelineActivity) this.fragment.getActivity();

            // get action items
            View editItem = activity.getToolbarItem(0);
            // Toolbar positions 0 and 1 are taken as the edit and configure items. A null item
            // just drops its step.
            View configureItem = activity.getToolbarItem(1);

            // add edit camera
            if (editItem != null) {
                targetViews.add(editItem);
                helpTexts.add(resources.getString(StringResources.Help_Text_edit_camera));
                helpIcons.add(0);
            }

            // add other controls
            if (configureItem != null) {
                targetViews.add(configureItem);
                helpTexts.add(resources.getString(StringResources.Help_Text_more_options));
                helpIcons.add(0);
            }

            // get other views
            this.highlightView = this.fragment.rootView.findViewById(ViewIds.highlighted_view);
            skipButton = (Button) this.fragment.rootView.findViewById(ViewIds.skip_tutorial_button);

            // if skip button available
            if (skipButton != null)
                // set click listener
                this.skipButton.setOnClickListener(new ActionClickListener(this));

            // get help text view and overlay layout
            this.helpTextView = (TextView) this.fragment.rootView.findViewById(ViewIds.help_text_view);
            this.overlayLayout = (RelativeLayout) this.fragment.rootView.findViewById(ViewIds.transparent_background_layout);

            // if layout
            if (this.overlayLayout != null)
                // set touch listener for the layout
                this.overlayLayout.setOnClickListener((View.OnClickListener) new NextStepClickListener(this));

            // initialize
            arrowView.setVisibility(View.GONE);
            this.overlayLayout.setVisibility(View.GONE);
        }
    }

    public void hide() {

        // if arrow view available
        if (this.arrowView != null)
            // hide arrow view
            this.arrowView.setVisibility(View.GONE);

        // if overlay layout available
        if (this.overlayLayout != null)
            // hide overlay layout
            this.overlayLayout.setVisibility(View.GONE);

        // if highlight view available
        if (this.highlightView != null)
            // hide highlight view
            this.highlightView.setVisibility(View.GONE);

        // if button available
        if (this.skipButton != null)
            // hide button
            this.skipButton.setVisibility(View.GONE);

        // re-initialize step
        this.stepIndex = 0;

        // notify listener
        this.listener.onStepShown(this);
    }

    /**
     * This starts again from step 0, even if a previous run stopped part way.
     */
    public void show() {

        // set index
        this.stepIndex = 0;

        // if overlay layout available
        if (this.overlayLayout != null)
            // show overlay layout
            this.overlayLayout.setVisibility(View.VISIBLE);

        // if arrow view available
        if (this.arrowView != null)
            // show arrow view
            this.arrowView.setVisibility(View.VISIBLE);

        // if help text view available
        if (this.helpTextView != null)
            // show help
            this.helpTextView.setVisibility(View.VISIBLE);

        // if button available
        if (this.skipButton != null)
            // show button
            this.skipButton.setVisibility(View.VISIBLE);

        // if highlight view available
        if (this.highlightView != null)
            // show highlight view
            this.highlightView.setVisibility(View.VISIBLE);

        // if transparent layout available
        if (this.overlayLayout != null) {

            // request layout
            this.overlayLayout.requestLayout();

            // asynchronously display step
            this.overlayLayout.post(new DeferredShowTask(this));
        }

        // notify listener
        this.listener.onStepHidden(this);
    }

    // start the specified step
    public final void showStep(boolean nextStep) {

        // if fragment is in tutorial state
        if (this.fragment.isTutorialActive()) {

            // exit tutorial state
            this.fragment.setTutorialActive(! this.fragment.isTutorialActive());

            // invalidate overlay container
            this.overlayLayout.invalidate();
            try {
                // register a one-shot global layout listener
                final ViewTreeObserver observer = this.overlayLayout.getViewTreeObserver();
                // The listener removes itself after its first call, so each activation triggers at
                // most one follow-up step.
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // handle layout change
                    @Override
                    public void onGlobalLayout() {

                        // if overlay is active and displayed
                        if ((overlayLayout.getVisibility() == View.VISIBLE))
                            // show next step
                            showStep(true);

                        // remove listener from observer
                        overlayLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

                // request layout change
                this.overlayLayout.requestLayout();

            } catch (Exception ex) {

                // log failure
                AppLogger.log("TimelineTutorial", ex.getMessage());
            }

        } else {

            // position skip button
            skipButton.setY(this.fragment.getHelpAnchorView().getY());

            // set help text
            this.helpTextView.setText(this.helpTexts.get(this.stepIndex));

            // initialize
            int[] screenLocation = new int[2];
            Point arrowLocation = new Point();
            Point targetLocation = new Point();

            // get target view
            View targetView = this.targetViews.get(this.stepIndex);

            // if view should appear
            if ((targetView != null) && (targetView.getVisibility() != View.GONE)) {

                // compute overlay center
                arrowLocation.x = (overlayLayout.getLeft() + overlayLayout.getRight()) / 2;
                arrowLocation.y = (overlayLayout.getTop() + overlayLayout.getBottom()) / 2;

                // reset arrow scale to identity
                arrowView.setScaleX(1);
                arrowView.setScaleY(1);

                // get view location
                AppUtils.INSTANCE.computeViewLocation(this.fragment.getActivity(), targetView, this.fragment.getResources(), screenLocation);
                targetLocation.x = screenLocation[0];
                targetLocation.y = screenLocation[1];

                // calculate location of arrow from view location and view size
                arrowView.setX(targetLocation.x + (targetView.getWidth() / 2) - arrowView.getWidth());
                arrowView.setY((targetLocation.y <= arrowLocation.y) ? targetLocation.y + targetView.getHeight() : screenLocation[1] - arrowView.getHeight());

                // if view appears on the left
                if (targetLocation.x <= arrowLocation.x)
                    // flip arrow horizontally
                    arrowView.setScaleX(-1);

                // if view appears at top
                if (targetLocation.y <= arrowLocation.y)
                    // flip arrow vertically
                    arrowView.setScaleY(-1);

                // position help text
                this.helpTextView.setY((this.overlayLayout.getHeight() / 2) - this.helpTextView.getHeight());

                // set highlight view to match with target view
                highlightView.setBackground(AppUtils.INSTANCE.getBackgroundDrawableCopy(this.fragment.getContext(), this.helpIcons.get(this.stepIndex), targetView));

                // if target is the timeline view
                if (targetView.getClass() == TimelineView.class)
                    // set highlight alpha
                    highlightView.setAlpha(0.5f);
                else
                    // reset alpha
                    highlightView.setAlpha(1.0f);

                // size highlight view as target view
                highlightView.getLayoutParams().width = targetView.getWidth();
                highlightView.getLayoutParams().height = targetView.getHeight();

                // locate highlight view as the target
                highlightView.setX(targetLocation.x);
                highlightView.setY(targetLocation.y);

                // try next step
                if (nextStep)
                    this.stepIndex++;

            } else {

                // try next step
                if (nextStep)
                    this.stepIndex++;

                // if past the last step
                if (this.stepIndex >= this.targetViews.size())
                    // hide help
                    hide();

                else
                    // show step
                    showStep(true);
            }
        }
    }

    /**
     * Runnable posted by show() so that the first step is drawn after layout.
     */
    public class DeferredShowTask implements Runnable {
        TimelineTutorial tutorial;

        DeferredShowTask(TimelineTutorial tutorial) {
            this.tutorial = tutorial;
        }

        @Override
        public void run() {
            this.tutorial.showStep(true);
        }
    }
}
