/*
 * A toggle button that stores an integer index and shows its background at full opacity when
 * selected and at alpha 127 otherwise.
 */
package app.camera.field;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fenvotor.android.view.CCToggleButton;

public class IndexedToggleButton extends CCToggleButton {

	public int index;

	public IndexedToggleButton(Context context)
	{
		super(context);
	}

	public int getIndex() {
		return index;
	}

	public void setColor(int color) {
		this.setBackgroundColor(color);
		// Setting a new color resets the look, so the alpha is reapplied to match the current
		// selection state.
		if ( this.isSelected() ) {
			this.getBackground().setAlpha(255);
		} else {
			this.getBackground().setAlpha(127);
		}
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if ( selected ) {
			getBackground().setAlpha(255);
		} else {
			getBackground().setAlpha(127);
		}
	}

}
