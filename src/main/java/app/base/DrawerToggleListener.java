package app.base;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class DrawerToggleListener extends e.a.k.c
{
	public final BaseDrawerActivity owner;
	public DrawerToggleListener(BaseDrawerActivity owner,
			Activity activity, DrawerLayout drawerLayout,
			int openDrawerContentDescRes,
			int closeDrawerContentDescRes)
	{
		super(activity, drawerLayout,
				openDrawerContentDescRes, closeDrawerContentDescRes);
		this.owner = owner;
	}

	@Override
	public void a(View drawerView)
	{
		// Each drawer callback rebuilds the options menu so its items match the drawer state.
		super.a(drawerView);
		owner.invalidateOptionsMenu();
	}

	@Override
	public void b(View drawerView)
	{
		super.b(drawerView);
		owner.invalidateOptionsMenu();
	}
}
