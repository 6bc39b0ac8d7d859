package app.camera.field;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

// Fills with a translucent color; when selected the fill is stronger and has a 1px border.
public class ColorSwatchView extends View {

	public boolean selected;
	public int color;

	public ColorSwatchView(Context context)
	{
		super(context);
	}

	public final void updateBackground() {
		GradientDrawable shape = new GradientDrawable();

		if (this.selected) {
			// The mask keeps the RGB bits and reduces alpha from ff to 0x88; unselected drops it
			// to 0x32.
			shape.setColor(0x88FFFFFF & color);
			shape.setStroke(1, color);
		} else {
			shape.setColor(0x32FFFFFF & color);
		}

		this.setBackground(shape);
	}

	public void setColor(int aColor) {
		// Forces full alpha so a plain 0xRRGGBB value is opaque before updateBackground masks it.
		this.color = 0xff000000 | aColor;
		updateBackground();
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		updateBackground();
	}

}
