/*
 * A button that stores one string key next to its normal button state, read and written through
 * plain accessors.
 */
package app.camera.field;

import android.content.Context;

import com.fenvotor.android.view.CCButton;

public class FieldButton extends CCButton {

	public String fieldKey;

	public FieldButton(Context context)
	{
		super(context);
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}
}
