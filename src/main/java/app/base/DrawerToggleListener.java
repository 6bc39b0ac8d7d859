/*
 * Drawer toggle that, after the base class handles a drawer opening or closing, asks the owning
 * drawer activity to rebuild its options menu so the menu matches the drawer state.
 */
package app.base;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class DrawerToggleListener extends androidx.appcompat.app.ActionBarDrawerToggle
{
	public final BaseDrawerActivity owner;
	public DrawerToggleListener(BaseDrawerActivity owner,
			Activity activity, DrawerLayout drawerLayout,
			int openDrawerContentDescRes,
			int closeDrawerContentDescRes)
	{
		// The base class gets the activity and description strings; owner is kept only for menu
		// invalidation.
		super(activity, drawerLayout,
				openDrawerContentDescRes, closeDrawerContentDescRes);
		this.owner = owner;
	}

	@Override
	public void onDrawerOpened(View drawerView)
	{
		super.onDrawerOpened(drawerView);
		owner.invalidateOptionsMenu();
	}

	@Override
	public void onDrawerClosed(View drawerView)
	{
		super.onDrawerClosed(drawerView);
		owner.invalidateOptionsMenu();
	}
}
