/*
 * Base activity for screens that need network and resume handling. Static flags, shared by all
 * subclasses, track whether the foreground activity was stopped while its window lost focus. When
 * that happens, the next onStart refreshes or marks the session and restarts cameras. onResume
 * registers a connectivity receiver whose checkNetwork shows a retry dialog while offline. It also
 * installs a layout factory that colours overflow menu items. The class further hosts a screen's
 * fragment and one action-bar action.
 */
package app.base;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.camera.session.SessionManager;
import app.ids.BoolIds;
import app.ids.ColorRes;
import app.ids.StringResources;
import app.camera.task.CameraAutoStarter;
import app.log.Logger;

import com.fenvotor.android.model.reseller.ResellerInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity that watches the network connection, refreshes
 * the session when the app returns to the foreground and themes
 * the overflow menu items.
 */
public abstract class BaseConnectivityActivity extends BaseActivity
{
	/**
	 * Set when the last-started activity is stopped without window focus; consumed and cleared by
	 * the next onStart.
	 */
	public static boolean reconnectPending = false;
	/**
	 * Name of the activity most recently started; stop and focus events from any other activity
	 * are ignored.
	 */
	public static String lastActivityName = null;
	public static boolean wasStopped = false;
	public static boolean hasWindowFocus = false;
	/**
	 * When set and shouldReconnect is false, the next pending onStart marks the config loaded
	 * instead of refreshing; cleared after every pending onStart.
	 */
	public static boolean needsReconnect = false;

	@Override
	public void onStart()
	{
		Logger.log(this,
				getLocalClassName(), "onStart");
		wasStopped = false;
		lastActivityName = this.getLocalClassName();
		if (reconnectPending)
		{
			reconnectPending = false;
			// shouldReconnect returns false unless a subclass overrides it, so by default only the
			// needsReconnect branch can run.
			if (shouldReconnect()) {
				SessionManager.instance.refreshAll();
			} else if(needsReconnect) {
				SessionManager.instance
						.markConfigLoaded();
			}
			// Cameras are auto-started after any pending return, whichever branch ran.
			CameraAutoStarter.instance
					.autoStart(true);
			needsReconnect = false;
		}


		super.onStart();
	}
	@Override
	public void onStop()
	{
		if(lastActivityName != null) {
			// Only the activity that started last counts. Example: A opens B, B's onStart sets the
			// name to B, so A's later onStop leaves the flags alone.
			if (lastActivityName.equals(this.getLocalClassName()))
			{
				wasStopped = true;
				// A stop while focus is still held leaves the pending flag for
				// onWindowFocusChanged to set once focus goes.
				if (!hasWindowFocus)
				{
					reconnectPending = true;
				}
			}
		}
		Logger.log(this,
				getLocalClassName(), "onStop");
		super.onStop();

	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Logger.log(this,
				getLocalClassName(), "onWindowFocusChanged");
		if(lastActivityName != null) {
			if (lastActivityName.equals(this.getLocalClassName()))
			{
				hasWindowFocus = hasFocus;
				// Covers the order where focus is lost after the stop; the opposite order is
				// handled in onStop.
				if (!hasFocus && wasStopped)
				{
					reconnectPending = true;
				}
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Constructor signature used to build the menu item view by reflection.
	 */
	public static final Class<?>[] viewConstructorArgs = { Context.class,
			AttributeSet.class };
	/**
	 * Created once in onResume and released in onDestroy.
	 */
	public BroadcastReceiver networkReceiver = null;

	/**
	 * Kept so repeated failures reuse one dialog; set to null when checkNetwork dismisses it.
	 */
	public AlertDialog connectionDialog = null;

	public void checkNetwork()
	{
		ConnectivityManager cm
				= (ConnectivityManager)getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// A null active network counts as disconnected.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A showing dialog means the connection was lost earlier. It is closed and the session
		// refreshed before the new state is reported. If the device is still offline,
		// onConnectionChanged builds a fresh dialog.
		if(connectionDialog != null && connectionDialog.isShowing())
		{
			connectionDialog.dismiss();
			connectionDialog = null;
			SessionManager.instance.refreshAll();
		}
		onConnectionChanged(activeNetwork != null ?
				activeNetwork.isConnected() : false);
	}

	/**
	 * Subclasses return true to make a return from the background refresh the whole session.
	 */
	public boolean shouldReconnect()
	{
		return false;
	}

	public void applyThemeToMenus()
	{
		LayoutInflater li = this.getLayoutInflater();
		// LayoutInflater accepts only one factory, so when one is already set it is left in place
		// and menus keep their default look.
		if (li.getFactory() == null) {
			BaseConnectivityActivity activity = this;
			li.setFactory(new LayoutInflater.Factory() {
				@Override
				public View onCreateView(final String name, Context context,
						final AttributeSet attributeSet) {
					// Only the platform's internal overflow menu item view is intercepted;
					// returning null for everything else lets normal inflation proceed.
					if (name.equalsIgnoreCase("com.android.internal.view.menu.ListMenuItemView")) {
						try {
							final ViewGroup view;
							Class<? extends ViewGroup> vg =
									context
											.getClassLoader()
											.loadClass(name)
											.asSubclass(ViewGroup.class);
							// Building the view here gives a reference to style later; the
							// (Context, AttributeSet) constructor matches what the inflater itself
							// would call.
							view = vg.getConstructor(
									viewConstructorArgs).newInstance(
									context, attributeSet
							);
							// Style the menu item once the current inflation has finished
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									try {
										// Set our theme colour as the view background colour
										int shownColor ;
										int textColor;
										ColorDrawable backDrawable = null;
										// Reseller theme colour when one is stored, otherwise the
										// standard navigation bar colour.
										if(ResellerInfoModel.hasAppTheme(activity))
										{
											shownColor = ResellerInfoModel
													.getAppTheme(getApplicationContext());
										} else {
											shownColor = Logger.getColor(activity,
													ColorRes.navigation_bar_background_color);
										}
										backDrawable = new ColorDrawable(shownColor);
										view.setBackground(backDrawable);
										textColor = getMenuTextColor(view);
										List<View> subviews = collectViews(view);
										for(int x = 0; x < subviews.size(); x++)
										{
											View currSubview = subviews.get(x);
											if (currSubview instanceof TextView)
											{
												((TextView) currSubview).setTextColor
														(textColor);
											} else if(currSubview instanceof ImageView) {
												((ImageView) currSubview).setColorFilter(textColor);
												((ImageView) currSubview).setImageAlpha
														(Color.alpha(textColor));
											}
										}
									} catch (Exception e) {
										// Styling failures leave the default look
									}
								}
							});
							return view;

						} catch (Exception ex) {
							// Fall back to the default inflation
						}
					}
					return null;
				}
			});
		}
	}
	/**
	 * Depth first, returns only leaf views in child order; groups themselves are not included, and
	 * an empty group gives an empty list.
	 */
	public List<View> collectViews(ViewGroup viewTree)
	{
		List<View> viewList = new ArrayList<View>();
		for (int i = 0; i < viewTree.getChildCount(); i++){
			final View child = viewTree.getChildAt(i);
			if (child instanceof ViewGroup){
				viewList.addAll(collectViews((ViewGroup)child));
			} else {
				// Only collect leaf views
				viewList.add(child);
			}
		}
		return viewList;
	}

	/**
	 * Returns the enabled dropdown text colour; subclasses can override it to vary the colour per
	 * view.
	 */
	public int getMenuTextColor(ViewGroup vg)
	{
		return Logger.getColor(this,
				ColorRes.main_app_dropdown_text_enabled);
	}

	/**
	 * Only a lost connection acts here; regaining one is handled in checkNetwork by closing the
	 * dialog.
	 */
	public void onConnectionChanged(boolean nowConnected)
	{
		if(!nowConnected) {
    		// Show the connection lost view
    		showConnectionError();
    	}
	}
	@Override
    public void onDestroy()
    {
    	if(networkReceiver != null) {
    		// Unregister network receiver
    		try { unregisterReceiver(networkReceiver); }
			catch(IllegalArgumentException e) {
				Logger.log(this,
						getLocalClassName(), "No receiver registered to unregister");
			}
		}
    	// Cleared so a later onResume on this instance would register again.
    	networkReceiver = null;
    	super.onDestroy();
	}
	@Override
	public void onPause()
	{
		Logger.log(this,
				getLocalClassName(), "onPause");
		super.onPause();
	}
	
	@Override
    public void onResume()
    {
    	boolean resellerApp =
    			this.getApplicationContext().getResources()
    			.getBoolean(BoolIds.RESELLER_APP);
    
    	// Installed before the menu is built so overflow items pass through the factory.
    	applyThemeToMenus();
    	// The action bar colour changes only in reseller builds that have a stored theme.
    	if(resellerApp && ResellerInfoModel.hasAppTheme(this))
    	{
    		ActionBar a = getActionBar();
    		if(a != null) {
    			ColorDrawable cc = new ColorDrawable(
    					ResellerInfoModel.getAppTheme(getApplicationContext()));
    			a.setBackgroundDrawable(cc);
    		}
    	}
    	
    	// Registered once per instance; later resumes keep the existing receiver.
    	if(networkReceiver == null) {
	    	networkReceiver = new BroadcastReceiver()
	    	{
				@Override
				public void onReceive(
						Context context, Intent intent) {
	    			checkNetwork();
				}
			};

	    	// Register for connectivity changes
	    	IntentFilter networkFilter = new IntentFilter();
	    	networkFilter.addAction
			("android.net.conn.CONNECTIVITY_CHANGE");
	    	registerReceiver(networkReceiver, networkFilter);
    	}
    	super.onResume();
    }
    
    
	// Connection error dialog has a retry button and ignores touches outside it
	public void showConnectionError()
	{
		// The first failure builds and shows the dialog; later ones reshow it if it is hidden.
		if(connectionDialog == null) {
			connectionDialog = new AlertDialog.Builder(this)
			 .setTitle(getBaseContext().getString(StringResources.connection_failed))
			 .setMessage(getBaseContext().getString(
					 StringResources.connection_failed_message))
				.setPositiveButton(StringResources
								.RETRY,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Retry re-runs the network check, which dismisses this dialog and
								// refreshes the session, then shows a new one if still offline.
								checkNetwork();
					}
				
			 }).show();
			connectionDialog.setCanceledOnTouchOutside(false);
		} else if(!connectionDialog.isShowing()) {
			connectionDialog.show();
		}
	}

    /**
     * Puts the screen's fragment, with its arguments, into the content view on the first start;
     * after a restore the fragment manager brings the old one back.
     */
    protected final void hostFragment(Bundle savedInstanceState, Fragment fragment, Bundle arguments) {
        hostFragment(android.R.id.content, savedInstanceState, fragment, arguments);
    }

    /** The same, into the view of this id (a drawer screen's frame_container). */
    protected final void hostFragment(int containerId, Bundle savedInstanceState, Fragment fragment, Bundle arguments) {
        // Skipped after a restore or when the container already holds a fragment, so a rotation
        // does not stack a second copy.
        if (savedInstanceState == null && getSupportFragmentManager().findFragmentById(containerId) == null) {
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
        }
    }

    /** The fragment hostFragment put into the content view, or null before it is there. */
    @SuppressWarnings("unchecked")
    protected final <T extends Fragment> T hostedFragment() {
        // Unchecked cast: asking for the wrong type fails with ClassCastException where the result
        // is assigned.
        return (T) getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Set together by setMenuAction; a null menuAction means no action item is shown.
     */
    private int menuActionId;
    private int menuActionTitle;
    private Runnable menuAction;

    /** The screen's one action (Save): shown in the action bar, run when tapped; home then goes back. */
    protected final void setMenuAction(int id, int titleRes, Runnable action) {
        menuActionId = id;
        menuActionTitle = titleRes;
        menuAction = action;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Order 0 puts the action first.
        if (menuAction != null) addMenuAction(menu, menuActionId, 0, menuActionTitle);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // && binds before ||, so home and the action are handled only when an action is set.
        // Otherwise, or when neither matched, the base handler runs.
        return menuAction != null && onMenuAction(item, menuActionId, menuAction) || super.onOptionsItemSelected(item);
    }

    /** Adds one action (Save, Add, Delete) to the action bar, shown when there is room. */
    protected final MenuItem addMenuAction(Menu menu, int id, int order, int titleRes) {
        MenuItem item = menu.add(Menu.NONE, id, order, getString(titleRes));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return item;
    }

    /** Add, then Delete while an item of the screen's list is selected. */
    protected final void addMenuActions(Menu menu, int addId, int addTitleRes, int deleteId, int deleteTitleRes, boolean selected) {
        addMenuAction(menu, addId, 0, addTitleRes);
        // Delete gets order 1 so it sits after Add.
        if (selected) addMenuAction(menu, deleteId, 1, deleteTitleRes);
    }

    /** The action bar's home goes back, and the action of this id runs; true when the item was one of them. */
    protected final boolean onMenuAction(MenuItem item, int id, Runnable action) {
        if (item.getItemId() == android.R.id.home) {
            // Home consumes the event and leaves through back navigation.
            onBackPressed();
            return true;
        }
        if (item.getItemId() == id) {
            action.run();
            return true;
        }
        return false;
    }
}
