package app.ref;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;

/**
 * An animator that decelerates from a value derived from a velocity down to zero.
 */
public class DecelerateAnimator extends ValueAnimator {

    /**
     * The velocity is divided by this value to get the start value.
     */
    public long velocityScale = 5;

    /**
     * The velocity, converted from dp to pixels, is divided by this value to get the duration.
     */
    public long durationScale = 10;

    /**
     * @param velocity The current velocity of the user moving the ScrollView up or down.
     */
    public DecelerateAnimator(Context context, float velocity) {
        super();

        /* Set the application default decelerating animation. */
        setFloatValues(velocity / velocityScale, 0);
        setInterpolator(new DecelerateInterpolator());
        // The duration is |velocity| converted from dp to px, divided by 10. For example, 2000 at
        // density 2 gives 4000px, which makes a 400ms animation.
        setDuration((long) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, (long) Math.abs(velocity),
                context.getResources().getDisplayMetrics()) / durationScale
        );
    }

    /**
     * Stops/Cancels animation.
     * @param jumpToEnd Ignored.
     */
    public void cancelAnimation(boolean jumpToEnd) {
        // Calls cancel, which fires onAnimationCancel and then onAnimationEnd.
        super.cancel();
    }

}
