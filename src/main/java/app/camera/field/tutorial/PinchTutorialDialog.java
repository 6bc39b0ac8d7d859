/*
 * A dialog that shows an animated pinch-and-spread hint with a title, a description and a close
 * button. The constructor calls initialize with a null configuration, and only that null case
 * styles the views: border and body colors, plus text sizes, line height and button height scaled
 * by the shared UI multiplier. A later call with a real configuration only runs the superclass
 * setup. Tapping the close button dismisses the dialog.
 */
package app.camera.field.tutorial;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ids.Drawables;
import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCDialog;
import com.fenvotor.android.view.CCGif;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

public class PinchTutorialDialog extends CCDialog {

    public PinchTutorialDialog(Context context)
    {
        super(context, null, 0);

        initialize(null);
    }

    @Override
    public int layoutRes() {
        return LayoutIds.cc_cameras_page_pinch_view_tutorial;
    }

    @Override
    public void initialize(Configuration configuration)
    {
        super.initialize(configuration);

        // Styling and the click listener run only on this first call, so a later configuration
        // call cannot scale the sizes a second time.
        if (configuration == null) {
            CCTextView title = (CCTextView) findViewById(ViewIds.title);
            title.setTextColor(CCView.BorderColor());
            // getTextSize returns pixels, so the size is set back in pixels; a 20px title with a
            // multiplier of 1.5 becomes 30px.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize()*CCView.UIMULTIPLIER());

            View line = findViewById(ViewIds.line);
            line.setBackgroundColor(CCView.BorderColor());
            // The cast requires the line's parent to be a ConstraintLayout; the height is scaled
            // in place and then set back so the view is laid out again.
            ViewGroup.MarginLayoutParams lineParams = (ConstraintLayout.LayoutParams) line.getLayoutParams();
            lineParams.height = (int)(lineParams.height*CCView.UIMULTIPLIER());
            line.setLayoutParams(lineParams);

            final CCGif gif = (CCGif) findViewById(ViewIds.gif);
            gif.setGif(Drawables.pinch_and_spread);

            CCTextView description = (CCTextView) findViewById(ViewIds.description);
            description.setTextColor(CCView.BodyTextColor());
            description.setTextSize(TypedValue.COMPLEX_UNIT_PX, description.getTextSize()*CCView.UIMULTIPLIER());

            CCButton closeButton = ((CCButton) findViewById(ViewIds.closeButton));
            CCView.skin(closeButton, CCView.BorderColor(), 10f, 10, CCView.BorderColor());
            ViewGroup.LayoutParams closeButtonParams = closeButton.getLayoutParams();
            closeButtonParams.height = (int)(closeButtonParams.height*CCView.UIMULTIPLIER());
            closeButton.setLayoutParams(closeButtonParams);
            closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, closeButton.getTextSize()*CCView.UIMULTIPLIER());

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PinchTutorialDialog.this.dismiss();
                }
            });
        }
    }

}
