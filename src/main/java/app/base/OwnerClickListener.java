/*
 * Click listener that forwards every click to the owning drawer activity's onHomeSelected.
 */
package app.base;

import android.view.View;

public class OwnerClickListener implements View.OnClickListener
{
	public final BaseDrawerActivity owner;

	public OwnerClickListener(BaseDrawerActivity owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.onHomeSelected();
	}
}
