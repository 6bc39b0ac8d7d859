/*
 * One-shot global layout listener: on the container's first layout it unregisters itself, then
 * calls the fragment's onLayoutReady.
 */
package app.base;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	public final BaseSelectorFragment fragment;
	public final ViewGroup container;

	public GlobalLayoutListener(BaseSelectorFragment fragment, ViewGroup container) {
		this.fragment = fragment;
		this.container = container;
	}

	@Override
	public void onGlobalLayout() {
		// Removed before the callback so later layouts, including any the callback triggers, do
		// not call it again.
		container.getViewTreeObserver()
				.removeOnGlobalLayoutListener(this);
		fragment.onLayoutReady();
	}
}
