package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.base.BaseActivity
import app.ids.StringResources
import app.ids.StyleIds
import app.log.AppLogger
import com.fenvotor.android.view.CCDialog
import com.fenvotor.android.view.CCView
import com.joanzapata.iconify.widget.IconButton

/**
 * Dialogs are a simple way to show important information to a user. As such:
 *
 *  - They will be animated using the DialogAnimation style id.
 *  - They can optionally be closed by touching the background. (Off for most)
 *  - They have an optional close button. (Off for most)
 *  - They have an optional back button. (Off for most)
 *  - They have a blur for the background. (Off for most)
 *
 * To show a dialog:
 *
 *     AppDialogs.callbacks.show(fragmentManager, dialog)
 */
class AppDialogs internal constructor(val contentView: CCDialog?, private var animationRes: Int, private var cancelOnTouchOutside: Boolean, private var blurBackground: Boolean, private var showCloseButton: Boolean, private var showBackButton: Boolean) : DialogFragment()
{
    /**
     * Built on the first onCreateDialog and kept, so a recreated dialog reuses the same root
     * instead of rebuilding it.
     */
    internal var rootLayout: ConstraintLayout? = null

    /** Used by the framework when it recreates the fragment; the content is gone, so onCreate closes it. */
    constructor() : this(null, StyleIds.DialogAnimation, false, false, false, false)

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // A recreated dialog has lost its content: close it rather than show an empty window.
        if (contentView == null)
        {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView()
    {
        val dialog = dialog
        // With no dismiss message, the dialog does not send a dismiss notification while super
        // tears the view down.
        if (dialog != null && showsDialog)
        {
            dialog.setDismissMessage(null)
        }

        super.onDestroyView()

        rootLayout?.let { AppLogger.removeFromParent(it) }

        // Remove dialog reference from dialog stack.
        sInstances.remove(this)
    }

    /**
     * The listener is attached to the current dialog before dismiss, so it sees this dismissal. If
     * there is no dialog yet, the listener is dropped but dismiss still runs.
     */
    fun dismissWithListener(listener: DialogInterface.OnDismissListener?)
    {
        listener?.let { d -> this.dialog?.let { b -> b.setOnDismissListener(d) } }
        dismiss()
    }

    override fun onCreateDialog(savedInstance: Bundle?): Dialog
    {
        // A dialog can only be built while the fragment is attached to an activity.
        val activity = activity ?: throw IllegalStateException("Activity cannot be null")

        showsDialog = true

        val alertDialog = Dialog(activity)
        // No title bar, so the root alone fills the window.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        var root = rootLayout
        if (root == null)
        {
            val context = requireContext()
            root = ConstraintLayout(context)
            root.id = ConstraintLayout.generateViewId()
            root.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            root.clipChildren = false
            root.clipToPadding = false
            if (cancelOnTouchOutside)
            {
                // A click on the root itself cancels the dialog.
                root.setOnClickListener(DialogCancelListener(this))
            }

            // If we're blurring, add the view that will display a blur of all views below
            // this dialog.
            if (blurBackground)
            {
                val blurView = eightbitlab.com.blurview.BlurView(requireContext())
                blurView.id = ConstraintLayout.generateViewId()
                blurView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)

                // Now use the activity's root view as the blur root, and create the blur.
                val baseActivity = (activity as? BaseActivity)!!
                val rootBlurView = baseActivity.getContentView().rootView as ViewGroup
                val decorView = requireActivity().window.decorView
                val windowBackground = decorView.background
                val controller = blurView.setupWith(rootBlurView)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurAlgorithm(eightbitlab.com.blurview.RenderScriptBlur(requireContext()))
                    .setBlurRadius(20f)
                val fillColor = AppLogger.withAlpha(Color.BLACK, 0.75f)
                controller.setOverlayColor(fillColor)
                controller.setHasFixedTransformationMatrix(false)
                root.addView(blurView)

                val constraintSet = ConstraintSet()
                // Each ConstraintSet is cloned from the current root, so constraints already
                // applied to earlier children are kept when this one is applied.
                constraintSet.clone(root)
                constraintSet.connect(blurView.id, ConstraintSet.TOP, root.id, ConstraintSet.TOP, 0)
                constraintSet.connect(blurView.id, ConstraintSet.RIGHT, root.id, ConstraintSet.RIGHT, 0)
                constraintSet.connect(blurView.id, ConstraintSet.BOTTOM, root.id, ConstraintSet.BOTTOM, 0)
                constraintSet.connect(blurView.id, ConstraintSet.LEFT, root.id, ConstraintSet.LEFT, 0)
                constraintSet.applyTo(root)
                root.setConstraintSet(null)
            }

            contentView?.let {

                // Add the content to the root, and layout using constraints.
                if (it.id === View.NO_ID)
                {
                    it.id = View.generateViewId()
                }
                // The content is full width with wrapped height and tied to all four edges with
                // buttonMargin. It is therefore vertically centred with at least buttonMargin on
                // every side.
                it.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                root.addView(it)

                val constraintSet1 = ConstraintSet()
                constraintSet1.clone(root)
                constraintSet1.connect(it.id, ConstraintSet.TOP, root.id, ConstraintSet.TOP, buttonMargin)
                constraintSet1.connect(it.id, ConstraintSet.RIGHT, root.id, ConstraintSet.RIGHT, buttonMargin)
                constraintSet1.connect(it.id, ConstraintSet.BOTTOM, root.id, ConstraintSet.BOTTOM, buttonMargin)
                constraintSet1.connect(it.id, ConstraintSet.LEFT, root.id, ConstraintSet.LEFT, buttonMargin)
                constraintSet1.applyTo(root)
                root.setConstraintSet(null)

                // Add the close and back buttons to the edges of the dialog.
                if (showCloseButton)
                {
                    // Close and back buttons are only added when the content is a
                    // ConstraintLayout. Otherwise the flag has no effect.
                    val content = contentView as? ConstraintLayout
                    if (content != null)
                    {
                        val closeButton = IconButton(content.context)
                        closeButton.setOnClickListener(DialogDismissListener(this))
                        // Text is 80% of the button size. For a 132 px button that is 105.6 px.
                        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (buttonSize * 0.8).toFloat())
                        closeButton.setText(
                            resources.getString(StringResources.APP_CLOSE_BUTTON),
                            TextView.BufferType.NORMAL
                        )
                        closeButton.setTextColor(CCView.BorderColor())
                        closeButton.id = ConstraintLayout.generateViewId()
                        closeButton.layoutParams = ConstraintLayout.LayoutParams(buttonSize, buttonSize)
                        // Pinned to the content's top-right corner, then shifted a quarter of its
                        // size right and up so it straddles the corner. A 132 px button moves 33
                        // px each way.
                        closeButton.translationX = buttonSize * .25f
                        closeButton.translationY = -buttonSize * .25f

                        root.addView(closeButton)

                        val constraintSet2 = ConstraintSet()
                        constraintSet2.clone(root)
                        constraintSet2.connect(closeButton.id, ConstraintSet.TOP, content.id, ConstraintSet.TOP, 0)
                        constraintSet2.connect(closeButton.id, ConstraintSet.RIGHT, content.id, ConstraintSet.RIGHT, 0)
                        constraintSet2.applyTo(root)
                        root.setConstraintSet(null)

                        CCView.skin(closeButton, CCView.BGColor(), buttonSize * 0.5f, CCView.BorderWidth(), CCView.BorderColor())
                    }
                }

                if (showBackButton)
                {
                    val content1 = contentView as? ConstraintLayout

                    if (content1 != null)
                    {
                        val backButton = IconButton(content1.context)
                        backButton.setOnClickListener(DialogCloseListener(this))
                        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (buttonSize * 0.8).toFloat())
                        backButton.setText(resources.getString(StringResources.APP_BACK_BUTTON), TextView.BufferType.NORMAL)
                        backButton.setTextColor(CCView.BorderColor())
                        backButton.id = ConstraintLayout.generateViewId()
                        backButton.layoutParams = ConstraintLayout.LayoutParams(buttonSize, buttonSize)
                        // Mirror of the close button: pinned top-left and shifted left and up by a
                        // quarter of its size.
                        backButton.translationX = -buttonSize * .25f
                        backButton.translationY = -buttonSize * .25f

                        root.addView(backButton)

                        val constraintSet3 = ConstraintSet()
                        constraintSet3.clone(root)
                        constraintSet3.connect(backButton.id, ConstraintSet.TOP, content1.id, ConstraintSet.TOP, 0)
                        constraintSet3.connect(backButton.id, ConstraintSet.LEFT, content1.id, ConstraintSet.LEFT, 0)
                        constraintSet3.applyTo(root)
                        root.setConstraintSet(null)

                        CCView.skin(backButton, CCView.BGColor(), buttonSize * 0.5f, CCView.BorderWidth(), CCView.BorderColor())
                    }
                }
            }
        }
        else
        {
            // Clean out the old root if it's being reused
            AppLogger.removeFromParent(root)
        }

        rootLayout = root
        alertDialog.setContentView(root)
        // The window is transparent and fills the screen, so only the root and its content are
        // visible and the root's click area covers everything outside the content.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // A negative animationRes means no window animation is set.
        if (animationRes >= 0)
        {
            alertDialog.window!!.setWindowAnimations(animationRes)
        }

        // Track the dialog reference in the dialog stack.
        sInstances.add(this)

        return alertDialog
    }

    class DialogCallbacks
    {
        /**
         * Create an instance of the DialogFragment with all the fixins.
         */
        fun show(fragmentManager: FragmentManager, view: CCDialog)
        {
            // All options are off, and the animation is always StyleIds.DialogAnimation.
            showWithOptions(fragmentManager, view, false, false, false, false)
        }

        /**
         * Create a dialog with specific options to use.
         *
         * @param fragmentManager The fragment manager to use to show the dialog.
         * @param view            The dialog content.
         */
        fun showWithOptions(fragmentManager: FragmentManager, view: CCDialog, cancelOnTouchOutside: Boolean, blurBackground: Boolean, showCloseButton: Boolean, showBackButton: Boolean)
        {
            val fragment = AppDialogs(view, StyleIds.DialogAnimation, cancelOnTouchOutside, blurBackground, showCloseButton, showBackButton)
            val manager: FragmentTransaction = fragmentManager.beginTransaction()
            // Added without a tag, so every call adds a new fragment. commit runs later on the
            // main thread, so the dialog is not showing when this returns. A screen stopped behind
            // another (its state saved) keeps the dialog and shows it when it comes back.
            manager.add(fragment, null)
            manager.commitAllowingStateLoss()
        }

    }

    companion object
    {
        //region regular static variables
        internal val buttonSize: Int = (CCView.UIMULTIPLIER() * (CCView.getScreenDensity() * 44)).toInt()
        // Both sizes are fixed at first use of the class. At density 3 with multiplier 1,
        // buttonSize is 132 px and buttonMargin is 96 px.
        internal val buttonMargin: Int = (CCView.getScreenDensity() * 32).toInt()
        @JvmField val callbacks: DialogCallbacks = DialogCallbacks()

        // Holds every fragment whose dialog has been created, oldest first. onCreateDialog adds it
        // and onDestroyView removes it.
        val sInstances = ArrayList<AppDialogs>()
    }

    //endregion
    init
    {
        if (contentView != null)
        {
            // Links the content back to the fragment that hosts it.
            contentView.dialogController = this
        }
    }
}
