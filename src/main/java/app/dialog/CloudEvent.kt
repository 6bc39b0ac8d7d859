/*
 * Builds a message dialog with a title, an optional description and a column of buttons, and shows
 * it through AppDialogs. DialogHelper.show turns key and label pairs into DialogButtons whose
 * listeners report the pair's key to a ButtonCallback, then constructs the dialog. Construction
 * runs initialize, which finds the views in the layout from layoutRes, colors them and hands the
 * buttons to setupButton. The init block then fills in the texts. setupButton attaches the buttons
 * and, after the first layout pass, sizes each one to the container's width.
 */
package app.dialog

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import app.base.BaseActivity
import app.ids.LayoutIds
import app.ids.ViewIds
import com.fenvotor.android.view.CCDialog
import com.fenvotor.android.view.CCTextView
import com.fenvotor.android.view.CCView
import java.lang.ref.WeakReference

class CloudEvent(context: Context, aTitle: String, description: String, var buttons: Array<CCDialog.DialogButton>?) : CCDialog(context)
{
    var titleView: CCTextView? = null
    var descriptionView: CCTextView? = null
    var buttonContainer: LinearLayout? = null

    class DialogHelper
    {
        fun show(activity: BaseActivity, title: String, description: String, items: Array<Any>?, callback: ButtonCallback)
        {
            var buttonArray: ArrayList<CCDialog.DialogButton> = ArrayList()
            // Only StringPair items become buttons and any other item type is skipped without
            // notice, so a null list, or one with no pairs, gives a dialog with no buttons.
            items?.forEach {
                when (it)
                {
                    is CCDialog.StringPair ->
                    {
                        buttonArray.add(CCDialog.DialogButton.create(activity, it.first, it.second, object : CCDialog.ResultListener
                        {
                            override fun onResult(values: HashMap<String, Any>?)
                            {
                                // The callback receives the pair's first value (its key), not the
                                // label shown on the button.
                                callback.onButtonSelected(it.first)
                            }
                        }))
                    }
                }
            }
            var buttons = buttonArray.toTypedArray()
            var dialog = CloudEvent(activity, title, description, buttons)
            AppDialogs.callbacks.show(activity.supportFragmentManager, dialog)
        }
    }

    init
    {
        initialize(null)
        titleView?.text = aTitle
        descriptionView?.text = description
        // An empty description is hidden with GONE so it takes no space; if descriptionView is
        // missing, the length is null, which is not 0, so nothing happens.
        if (descriptionView?.text?.length == 0)
        {
            descriptionView?.visibility = View.GONE
        }
    }

    private fun setupButton(dialogButtons: Array<CCDialog.DialogButton>?)
    {
        // Clearing first lets a repeated call, such as a later initialize, add the same button
        // views again without them still having a parent.
        buttonContainer?.removeAllViews()
        dialogButtons?.let {
            for (button in it)
            {
                button.owner = WeakReference(this)
                buttonContainer?.addView(button)
            }
            // The container's width is only known after layout, so sizing waits for the first
            // global layout pass; the listener removes itself, so it runs once for each
            // setupButton call.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener
            {
                override fun onGlobalLayout()
                {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)

                    var buttonCount = buttonContainer?.childCount ?: 0
                    for (i in 0 until buttonCount)
                    {
                        var b: View? = buttonContainer?.getChildAt(i)
                        var width = buttonContainer?.width ?: 0
                        b?.let {
                            // Sizes are given in dp and turned into pixels: at density 2.0 the
                            // margin is 5 × 2 = 10 px above and below, and the height is 44 × 2 =
                            // 88 px, while the width is the container's full pixel width.
                            var margin = 5
                            resources.let {
                                margin = (margin * it.displayMetrics.density).toInt()
                            }
                            val layoutParams = LinearLayout.LayoutParams(width, (44 * resources.displayMetrics.density).toInt())
                            layoutParams.setMargins(0, margin, 0, margin)
                            it.layoutParams = layoutParams
                        }
                    }
                }
            })
        }
    }

    override fun initialize(newConfig: Configuration?)
    {
        super.initialize(newConfig)
        titleView = findViewById(ViewIds.title)
        var line = findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ViewIds.line)
        descriptionView = findViewById<CCTextView>(ViewIds.description)
        buttonContainer = findViewById(ViewIds.buttonContainer)

        titleView?.setTextColor(CCView.BodyTextColor())
        descriptionView?.setTextColor(CCView.BodyTextColor())
        line?.setBackgroundColor(CCView.BorderColor())

        CCView.skin(this  )
        // The buttons come from the constructor's list, which becomes DialogButton children of
        // buttonContainer.
        setupButton(buttons)
    }

    interface ButtonCallback
    {
        fun onButtonSelected(buttonId: String)
    }

    companion object
    {
        val helper = DialogHelper()
    }

    override fun layoutRes(): Int
    {
        return LayoutIds.cc_button_dialog
    }
}
