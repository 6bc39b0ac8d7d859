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

	public abstract void initModel
			(Bundle savedInstanceState);

	@Override
	public void U()
	{
		// Base lifecycle calls are not invoked; the flag is set directly instead.
		H = true;
		pullRefreshing = false;
		if(swipeRefresh != null) {
			swipeRefresh.setRefreshing(false);
		}

		if(this.model != null) {
			// Stops media callbacks while not in the foreground; re-added when resumed.
			this.model.mediaListeners.remove(this);
		}
		if(this.y()
				instanceof BaseActivity)
		{
			BaseActivity activity = (BaseActivity) this.y();
			if(activity.hasActionBar()) {
				activity.showProgress
						(null, null, false);
			}
		}
	}

	@Override
	public void V()
	{
		H = true;
		if(model != null) {
			if(swipeRefresh != null) {
				if(this.model.isBusy()) {
					// Posted so the indicator is set after the layout is ready; setting it
					// directly may not show.
					swipeRefresh.post(new Runnable() {
						@Override
						public void run() {
							swipeRefresh.setRefreshing(true);
						}
					});
				}
			}
			// Only registers when a model exists, matching the removal on the other lifecycle
			// path.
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
	public void b(Bundle savedInstanceState)
	{
		Logger.log(this.y(), getLogTag(), "onCreate");
		D = true;
		isModelLoaded = true;
		model = SessionManager.instance;
		if(model != null) {
			initModel
					(savedInstanceState);
		} else {
			Logger.log
					(this.y(),
							getLogTag(), "Null model");
			// With no session the subclass model setup is skipped and isModelLoaded stays false.
			this.isModelLoaded = false;
		}

		super.b(savedInstanceState);
	}

	public abstract String getLogTag();

	/**
	 * True while a refresh indicator has been requested
	 */
	public boolean pullRefreshing = false;
}
