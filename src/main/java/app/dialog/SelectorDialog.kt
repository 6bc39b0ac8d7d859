/*
 * Shows a form of single-line text fields, one for each TaggedHintList item, and reads the typed
 * values back. The companion show builds the dialog, queues it through AppDialogs and returns it,
 * so the caller can later call collectEditTexts, for example from the ok button's listener.
 * Construction runs initialize once with a null configuration. That call fills the LinearLayout
 * inside the first child of the layout from layoutRes. collectEditTexts walks the same
 * LinearLayout and returns the EditText values in the order they were added.
 */
package app.dialog

import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.BaseActivity
import app.ids.LayoutIds
import app.ids.StringResources
import app.ids.ViewIds
import app.log.AppLogger
import com.fenvotor.android.view.CCDialog
import com.fenvotor.android.view.CCView

/**
 * Shows one single-line EditText per TaggedHintList item, each under a label of its hint, followed
 * by the supplied cancel and ok buttons.
 */
class SelectorDialog(activity: BaseActivity, editTextArrayObjects: TaggedHintList, cancelButton: Button, okButton: Button) : CCDialog(activity)
{
    var editTextArrayObjects: TaggedHintList? = editTextArrayObjects
    var cancelButton: Button? = cancelButton
    var okButton: Button? = okButton

    companion object
    {
        // The views are built in the constructor, so the returned dialog can be read with
        // collectEditTexts even before it appears on screen.
        fun show(activity: BaseActivity, editTextArrayObjects: TaggedHintList, cancelButton: Button, okButton: Button): SelectorDialog
        {
            val dialog = SelectorDialog(activity, editTextArrayObjects, cancelButton, okButton)
            AppDialogs.callbacks.show(activity.supportFragmentManager, dialog)
            return dialog
        }
    }

    init
    {
        initialize(null)
    }

    override fun initialize(newConfig: Configuration?)
    {
        super.initialize(newConfig)
        // Fields and buttons are added only on the null-configuration call from init, so a later
        // call that passes a configuration does not add a second set of views.
        if (newConfig == null)
        {
            var constraintLayout: ConstraintLayout?
            var layout = getChildAt(0)
            // If the first child is not a ConstraintLayout, or it holds no LinearLayout with the
            // expected id, nothing is added and the dialog shows no fields or buttons.
            if (layout is ConstraintLayout)
            {
                constraintLayout = layout as ConstraintLayout
            }
            else
            {
                constraintLayout = null
            }

            constraintLayout?.let { constraint ->
                var linearLayout: LinearLayout?
                val linearView = constraint?.findViewById<View>(ViewIds.linearlayout)
                if (linearView is LinearLayout)
                {
                    linearLayout = linearView
                }
                else
                {
                    linearLayout = null
                }

                linearLayout?.let { linear ->

                    val editTextContext = getContext()

                    editTextArrayObjects?.let { items ->
                        for (item in items)
                        {
                            // The hint also labels the field above it, so it stays named once typed in.
                            val label = TextView(editTextContext)
                            label.text = item.hint
                            label.setTextColor(CCView.BodyTextColor())
                            linear.addView(label)
                            val editText = EditText(editTextContext)
                            editText.setHint(item.hint)
                            editText.setHintTextColor(AppLogger.withAlpha(CCView.BodyTextColor(), .3f))
                            editText.setText(item.text)
                            editText.setTextColor(CCView.BodyTextColor())
                            // collectEditTexts casts this tag back to String, so each item's tag
                            // must be a string or that cast throws.
                            editText.setTag(item.tag)
                            editText.setBackground(ColorDrawable(item.sortOrder))
                            editText.isSingleLine = true
                            editText.invalidate()
                            linear.addView(editText)
                        }
                    }

                    // The caller's buttons get the skin, the body text color and the standard
                    // cancel and ok strings, which replace any text they had. Like any view, they
                    // must not already have a parent, or addView throws.
                    CCView.skin(cancelButton)
                    CCView.skin(okButton)
                    cancelButton?.setTextColor(CCView.BodyTextColor())
                    okButton?.setTextColor(CCView.BodyTextColor())
                    cancelButton?.setText(StringResources.label_alert_cancel)
                    okButton?.setText(StringResources.label_alert_ok)
                    linear.addView(cancelButton);
                    linear.addView(okButton);
                }
            }
        }

    }

    fun collectEditTexts(): TaggedHintList
    {
        var out = TaggedHintList()
        val layoutView = this.getChildAt(0);
        var layout: ConstraintLayout?
        if (layoutView  is ConstraintLayout)
        {
            layout = layoutView
        }
        else
        {
            layout = null
        }

        layout?.let { outerLayout ->
            var interiorLayout: LinearLayout?
            val linearView =  outerLayout.findViewById<View>(ViewIds.linearlayout)
            if (linearView is LinearLayout)
            {
                interiorLayout = linearView
            }
            else
            {
                interiorLayout = null
            }

            interiorLayout?.let {
                val count = it.childCount
                // Only EditText children are read. The labels and the two buttons are TextViews or
                // Buttons but not EditTexts, so they are skipped, and the result keeps the order
                // in which the fields were added, which is the input order.
                for (index in 0 until count)
                {
                    val childView = it.getChildAt(index)
                    var editText: EditText?
                    if (childView is EditText)
                    {
                        editText = childView
                    }
                    else
                    {
                        editText = null
                    }

                    editText?.let { editText ->
                        val hint = editText.hint.toString()
                        val text = editText.text.toString()
                        val tag = editText.tag as String
                        // sortOrder is not stored in the field, so every TaggedHint in the result
                        // has 0 there, whatever the input item had.
                        val taggedHint = TaggedHint(hint, text, tag, 0)
                        out.add(taggedHint)
                    }
                }
            }
        }

        return out
    }

    override fun layoutRes(): Int
    {
        return LayoutIds.cc_edit_text_array_view
    }
}
