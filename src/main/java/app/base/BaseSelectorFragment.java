/*
 * Base fragment with shortcuts to the hosting BaseActivity's dialogs and progress views, and a way
 * to open the selector screen with this fragment as its listener. onCreateView returns no view and
 * only registers a one-shot layout listener that calls onLayoutReady, so subclasses build their
 * own view. Every helper casts the host activity to BaseActivity.
 */
package app.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.dialog.OkDialog;
import app.dialog.TwoButtonDialog;
import app.ids.AnimRes;
import app.ids.StringResources;
import app.log.Logger;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.controller.activity.CCSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base fragment with helpers for alerts, progress display and
 * opening the selector screen.
 */
public class BaseSelectorFragment extends
	Fragment implements
		CCSelectorActivity.SelectorListener
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					 Bundle savedInstanceState)
	{
		// The listener removes itself on the first layout, so onLayoutReady runs once per view
		// creation.
		container.getViewTreeObserver().addOnGlobalLayoutListener(
				new GlobalLayoutListener(this, container));
		return null;
	}

	/**
	 * Empty hook for subclasses, called after the container's first layout.
	 */
	public void onLayoutReady()
	{

	}

	/**
	 * Calls the activity's showSpinner with 0.0f over the content view, whereas
	 * showBlockingProgress calls showBlockingProgressIn with -1.0f.
	 */
	public void hideBlockingProgress(String title, String message,
		boolean fullscreen)
	{
		BaseActivity activity;
		View parent = this.requireActivity()
				.findViewById(android.R.id.content);
		activity = (BaseActivity) this.requireActivity();
		if(activity != null)
			activity.showSpinner(title,
					message, fullscreen, 0.0f, (ViewGroup) parent);
	}


	public void showAlertMessage(String title, String message)
	{
		BaseActivity activity = (BaseActivity) this.requireActivity();
		OkDialog.showOkDialog(activity,
				title, message, null);
	}

	public void showConfirmAlertWithLabels(String title, String message,
				OkDialog.ResultCallback callback,
				String cancelLabel, String okLabel)
	{
		TwoButtonDialog.show((BaseActivity) this.requireActivity(), title, message,
				null, callback, cancelLabel, okLabel);
	}

	public void showBlockingProgress(String title, String message,
				boolean fullscreen)
	{
		BaseActivity activity;
		View parent = this.requireActivity()
				.findViewById(android.R.id.content);
		activity = (BaseActivity) this.requireActivity();
		if(activity != null)
			activity.showBlockingProgressIn(title,
					message, fullscreen, -1.0f, (ViewGroup) parent);
	}

	public void openSelector(String title,
			CCSelectorActivity.SelectorSource
										 tappedItem, boolean
										 isSameItemReselectable,
						HashMap<String,Object> options)
	{
		Intent selectScreenIntent = new Intent(this.requireActivity(),
				CCSelectorActivity.class);
		CCSelectorActivity.SelectorParams selectorParams =
				CCSelectorActivity.SelectorParams.getInstance();
		// The listener, source and options travel through the SelectorParams instance from
		// getInstance rather than the intent; only the title and multi flag go in extras.
		selectorParams.listener = this;
		selectorParams.source = tappedItem;
		selectorParams.options = options;
		selectScreenIntent.putExtra(getString(StringResources.key_cc_selector_title),
				title);
		selectScreenIntent.putExtra(getString(StringResources
				       .key_cc_selector_is_multi),
						isSameItemReselectable);
		// Request code 0 is used for every selector launch.
		startActivityForResult(selectScreenIntent, 0);
		// Sets the enter and exit animations for this launch.
		this.requireActivity().overridePendingTransition(AnimRes.push_left_in, AnimRes.fadeout);
	}
	@Override
	public void onRowSelected(CCIndexPath whichItem, CCSelectorActivity
			.SelectorRow requester)
	{

	}

	@Override
	public void onRowDeselected(CCIndexPath whichItem, CCSelectorActivity.SelectorRow t)
	{

	}

	@Override
	public void onItemsSelected(ArrayList<CCSelectorActivity.SelectorItem>
			availableItems, HashMap<String, Object> options)
	{
		// Reports a failed check, so subclasses that open a selector must override this.
		Logger.verify(false, "Need To Implement When using showSelector");
	}

	public void showAlert(String title, String message, View.OnClickListener
			listener)
	{
		BaseActivity activity = (BaseActivity) this.requireActivity();
		OkDialog.showOkDialog(activity,
				title, message, listener);
	}

	public void showConfirmAlert(String title, String message,
		  				OkDialog.ResultCallback callback)
	{
		// Uses the standard Cancel and OK labels.
		showConfirmAlertWithLabels(title, message,
				callback, getString(StringResources.label_alert_cancel),
				getString(StringResources.label_alert_ok));
	}
}
