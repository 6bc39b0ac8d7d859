/*
 * Base for fragments bound to the shared SessionManager. onCreate fetches it and calls the
 * subclass's initModel. onResume registers the fragment as a media listener and shows the refresh
 * spinner if the model is busy. onPause unregisters it and clears the spinner and action-bar
 * progress.
 */
package app.base;

import android.os.Bundle;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.camera.session.SessionManager;
import app.log.Logger;

public abstract class BaseModelFragment extends BaseSelectorFragment
	implements SessionManager.PlaybackHost
{
	public boolean isModelLoaded = false;
	public SessionManager model = null;
	public SwipeRefreshLayout swipeRefresh = null;

	/**
	 * Called from onCreate only when SessionManager.instance is not null.
	 */
	public abstract void initModel
			(Bundle savedInstanceState);

	@Override
	public void onPause()
	{
		super.onPause();
		// Resets the flag and indicator so neither stays on while paused.
		pullRefreshing = false;
		if(swipeRefresh != null) {
			swipeRefresh.setRefreshing(false);
		}

		if(this.model != null) {
			this.model.mediaListeners.remove(this);
		}
		if(this.requireActivity()
				instanceof BaseActivity)
		{
			BaseActivity activity = (BaseActivity) this.requireActivity();
			if(activity.hasActionBar()) {
				activity.showProgress
						(null, null, false);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(model != null) {
			if(swipeRefresh != null) {
				if(this.model.isBusy()) {
					// Posted to the view's queue so it takes effect after the current layout pass.
					swipeRefresh.post(new Runnable() {
						@Override
						public void run() {
							swipeRefresh.setRefreshing(true);
						}
					});
				}
			}
			// Pairs with the removal in onPause, so the fragment is a listener only while resumed.
			this.model.mediaListeners.add(this);
		}
	}
	public void showRefresh()
	{
		pullRefreshing = true;
		if(swipeRefresh != null) {
			swipeRefresh.setRefreshing(true);
		}
	}
	public void hideRefresh()
	{
		pullRefreshing = false;
		if(swipeRefresh != null) {
			swipeRefresh.setRefreshing(false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Logger.log(this.requireActivity(), getLogTag(), "onCreate");
		// The fragment instance survives configuration changes, so model and flags persist.
		setRetainInstance(true);
		isModelLoaded = true;
		model = SessionManager.instance;
		if(model != null) {
			initModel
					(savedInstanceState);
		} else {
			Logger.log
					(this.requireActivity(),
							getLogTag(), "Null model");
			// Marks that no session existed; initModel was skipped.
			this.isModelLoaded = false;
		}

		super.onCreate(savedInstanceState);
	}

	public abstract String getLogTag();

	/**
	 * True while a refresh indicator has been requested
	 */
	public boolean pullRefreshing = false;
}
