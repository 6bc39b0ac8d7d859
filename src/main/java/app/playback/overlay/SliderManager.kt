/*
 * Keeps a stack of SlidingOverlayView panels for each activity, shown above one shared dimming
 * overlay that is added to the activity's content view. showSlider builds a slider by reflection
 * and adds the overlay on an activity's first push. If a slider is already on top, it slides that
 * one out before pushing the new one. popSlider and closeAllSliders remove sliders and fade the
 * overlay. The shared animating flag makes new pushes and pops be ignored while a slide runs.
 */
package app.playback.overlay

import android.graphics.Color
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import app.base.BaseActivity
import app.base.BaseSelectorFragment
import app.ref.AppUtils
import com.fenvotor.android.view.CCView
import java.util.ArrayDeque
import java.util.Hashtable

class SliderManager {

    /**
     * While this is true, showSlider returns null and popSlider does nothing. It is cleared in the
     * animation callbacks.
     */
    @JvmField var animating = false

    /**
     * A single overlay shared by all activities; it is replaced on each activity's first push.
     */
    var overlayView: CCView? = null

    /**
     * An activity has an entry from its first push until its stack is emptied by popSlider or
     * cleared by closeAllSliders.
     */
    val viewStacks = Hashtable<BaseActivity, ArrayDeque<SlidingOverlayView>>()

    companion object {
        // Created on first access through SliderManagerFactory; lazy's default mode synchronizes
        // that creation.
        @JvmStatic
        val instance: SliderManager by lazy(SliderManagerFactory)
    }

    fun pushSlider(fragment: BaseSelectorFragment?, layout: Int, classType: Class<out SlidingOverlayView>, data: HashMap<String, Any>, showOverlay: Boolean): Any? {

        // Needs a non-null fragment attached to a BaseActivity; otherwise this cast throws.
        val activity = fragment?.activity as BaseActivity

        return showSlider(activity, layout, classType, data, showOverlay, null)
    }

    private fun showSlider(activity: BaseActivity, layout: Int, classType: Class<out SlidingOverlayView>, data: HashMap<String, Any>, showOverlay: Boolean, slider: SlidingOverlayView?): Any? {

        if (animating) {
            return null
        }

        var newSlider = slider

        // The slider class must have a public constructor taking (BaseActivity, int, HashMap).
        // Int::class.java is the primitive int type.
        val sliderConstructor = classType.getConstructor(BaseActivity::class.java, Int::class.java, HashMap::class.java)

        // A new instance is made only when no slider was passed in. On the re-entry call the
        // existing one is reused.
        newSlider = newSlider ?: sliderConstructor.newInstance(activity, layout, data)

        var stack = viewStacks[activity]

        if (stack == null) {

            stack = ArrayDeque<SlidingOverlayView>()
            viewStacks[activity] = stack

            val contentView = activity.getContentView()

            if (contentView != null) {

                overlayView = CCView(activity)
                // Black at alpha 127 of 255, about half opacity.
                overlayView?.setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK, 127))

                // The layout params match the content view's type. Any other container type leaves
                // the overlay's params unset.
                when (contentView) {
                    is ConstraintLayout -> overlayView?.layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                    is FrameLayout -> overlayView?.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                    is RelativeLayout -> overlayView?.layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                }

                overlayView?.setOnClickListener(OverlayDismissListener(this, activity))

                // Starts transparent and fades to full opacity over DEFAULT_ANIMATION_DUR.
                overlayView?.alpha = 0f
                contentView.addView(overlayView)
                AppUtils.animateAlpha(overlayView!!, SlidingOverlayView.DEFAULT_ANIMATION_DUR, 1f, null)
            }
        }

        if (showOverlay) {

            animating = true

            val peekSlider = stack.peek()

            // Slide the current top slider out first, then push the new one
            if (slider == null && peekSlider != null) {

                // When the slide-out ends, the old top is removed from the view but stays in the
                // stack. animating is cleared first so that the re-entry is not rejected. Because
                // slider is then non-null, the re-entry takes the push branch below.
                peekSlider.slideOut(object: AppUtils.AnimationCallback {
                    override fun onComplete() {
                        activity.getContentView()?.removeView(peekSlider)
                        animating = false
                        newSlider = showSlider(activity, layout, classType, data, showOverlay, newSlider) as? SlidingOverlayView
                    }
                })

            } else {

                // Reached when no slider is on top, or on the re-entry. The new slider is pushed,
                // added and slid in, and animating clears when the slide-in ends.
                stack.push(newSlider)
                activity.getContentView()?.addView(newSlider)
                newSlider?.slideIn(object: AppUtils.AnimationCallback {
                    override fun onComplete() {
                        animating = false
                    }
                })
            }

        } else {

            // Without showOverlay the slider is pushed and added at once, with no animation.
            stack.push(newSlider)
            activity.getContentView()?.addView(newSlider)
        }

        return newSlider
    }

    fun closeSlider(fragment: BaseSelectorFragment?, withAnimation: Boolean) {
        val activity = fragment?.activity as BaseActivity
        closeAllSliders(activity, withAnimation)
    }

    fun closeAllSliders(activity: BaseActivity, withAnimation: Boolean) {

        // Skipped when the shared overlay is already gone, since hideOverlay needs it non-null.
        if (overlayView != null) hideOverlay(activity, withAnimation)

        val stack = viewStacks[activity]

        if (stack != null) {

            if (withAnimation) {

                val topView = stack.peek()

                if (topView != null) {

                    animating = true

                    // Only the top slider animates. When it finishes, every slider left in the
                    // stack is popped and removed from the view.
                    topView.slideOut(object: AppUtils.AnimationCallback {
                        override fun onComplete() {
                            while (stack.peek() != null) {
                                val slidingOverLay = stack.pop()
                                activity.getContentView()?.removeView(slidingOverLay)
                            }

                            animating = false
                        }
                    })
                }

            } else {
                while (stack.peek() != null) {
                    val slidingOverLay = stack.pop()
                    activity.getContentView()?.removeView(slidingOverLay)
                }
            }

            // The entry is dropped at once, even while the animated removal is pending; the
            // callback keeps its own reference to the stack.
            viewStacks.remove(activity)
        }
    }

    fun popSlider(fragment: BaseSelectorFragment?, withAnimation: Boolean) {

        val activity = fragment?.activity as BaseActivity

        if (!animating) {

            val stack = viewStacks[activity]

            if (stack != null) {

                // ArrayDeque.pop throws on an empty deque. An entry is removed from viewStacks as
                // soon as a pop empties it.
                val slider = stack.pop()

                // Popping the last slider removes the activity's entry and always fades the
                // overlay, whatever withAnimation is.
                if (stack.peek() == null) {
                    viewStacks.remove(activity)
                    hideOverlay(activity, true)
                }

                if (withAnimation) {

                    animating = true

                    // In the animated case this method does not remove the slider from the view;
                    // it hands the slider and the remaining stack to the callback.
                    slider?.slideOut(OverlayAnimationCallback(this, activity, slider, stack))

                } else {
                    activity.getContentView()?.removeView(slider)
                }
            }
        }
    }

    fun hideOverlay(activity: BaseActivity, withAnimation: Boolean) {

        if (withAnimation) {
            // Captured so the callback removes the view that was fading. overlayView is cleared
            // only if no new overlay has replaced it in the meantime.
            val fadingView = overlayView!!
            AppUtils.animateAlpha(fadingView, SlidingOverlayView.DEFAULT_ANIMATION_DUR, 0f, object: AppUtils.AnimationCallback {
                override fun onComplete() {
                    activity.getContentView()?.removeView(fadingView)
                    if (overlayView === fadingView) overlayView = null
                }
            })
        } else {
            // Without animation the overlay is removed and cleared at once.
            activity.getContentView()?.removeView(overlayView)
            overlayView = null
        }
    }
}
