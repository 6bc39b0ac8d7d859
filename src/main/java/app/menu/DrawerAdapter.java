package app.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ids.BoolIds;
import app.ids.ColorRes;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.ref.AppUtils;
import app.base.BaseDrawerActivity;
import app.camera.session.EnabledState;
import app.camera.session.SessionManager;
import app.camera.session.UserAccessLevel;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.upgrade.center.UpgradeCenterManager;

import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.TreeSet;

/**
 * This class implements the side menu drawer/selector adapter.
 */
public class DrawerAdapter extends ArrayAdapter<BaseDrawerActivity.MenuCell>
					implements UpgradeCenterManager.Listener
{
	// ** Class Variables **

	public boolean tintIcons = false;
	/**
	 * A value of -1 means no row is selected, so no row gets the selected color.
	 */
	public int selectedPosition = -1;
	/**
	 * Positions start disabled; isEnabled returns true only for positions added here by
	 * selectPosition or enablePosition.
	 */
	public TreeSet<Integer> enabledPositions = new TreeSet<Integer>();
	public LayoutInflater inflater = null;

	// ** Constructors **

	/**
	 * This method creates the adapter instance.
	 */
	public DrawerAdapter(Context context, BaseDrawerActivity.MenuCellList items, boolean tintIcons) {
		// The layout and text view ids are 0 because getView inflates its own layouts for each
		// cell type.
		super(context, 0, 0, items);
		this.inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.tintIcons = tintIcons;

		// The adapter registers itself with the shared manager and is never removed in this class,
		// so the manager keeps a reference to it.
		UpgradeCenterManager.getInstance().addListener(this);
	}

	// ** ArrayAdapter<BaseDrawerActivity.MenuCell> Implementation **

	/**
	 * This method returns the Android View instance for the cell at the specified position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cell type picks the layout: 0 is a regular cell, 1 a divider, 2 a spacer; see
		// getItemViewType.
		int type = getItemViewType(position);
		View view = convertView;
		DrawerViewHolder holder = null;

		// create or re-use
		if (view == null) {
			if (type == 0) {
				// regular cell
				view = this.inflater.inflate(LayoutIds.main_app_drawer_list_item, parent, false);
				holder = new DrawerViewHolder();
				holder.titleView = view.findViewById(ViewIds.drawer_text_view);
				holder.imageView = view.findViewById(ViewIds.drawer_image_view);
				holder.faIconView = view.findViewById(ViewIds.drawer_fa_text_view);
				holder.badgeView = view.findViewById(ViewIds.badgeIcon);
				CCView.skin(holder.badgeView, Color.RED, 26f, 2, Color.RED);
				holder.badgeView.setVisibility(View.GONE);

				BaseDrawerActivity.MenuCell item = this.getItem(position);

				// Which icon view shows is set when the cell is inflated and again each time the
				// cell is bound to an item.
				holder.faIconView.setVisibility(item.visible ? View.VISIBLE : View.GONE);
				holder.imageView.setVisibility(item.visible ? View.GONE : View.VISIBLE);

				view.setTag(holder);
			} else if (type == 1) {
				// section divider
				view = this.inflater.inflate(LayoutIds.main_app_drawer_separator_list_item, parent, false);
			} else if (type == 2) {
				// spacer
				view = this.inflater.inflate(LayoutIds.main_app_drawer_space_list_item, parent, false);
			}
		} else if (type == 0) {
			// Only regular cells carry a holder tag; divider and spacer layouts have none.
			holder = (DrawerViewHolder) view.getTag();
		} else {
			// clear cell content that does not match this type
			TextView titleView = view.findViewById(ViewIds.drawer_text_view);
			ImageView imageView = view.findViewById(ViewIds.drawer_image_view);
			IconTextView faIconView = view.findViewById(ViewIds.drawer_fa_text_view);

			if (titleView != null) titleView.setVisibility(View.GONE);
			if (faIconView != null) faIconView.setVisibility(View.GONE);
			if (imageView != null) imageView.setVisibility(View.GONE);
		}

		// update the cell content
		if (holder != null) {
			// update the cell content
			BaseDrawerActivity.MenuCell item = this.getItem(position);

			if (item != null) {
				holder.faIconView.setVisibility(item.visible ? View.VISIBLE : View.GONE);
				holder.imageView.setVisibility(item.visible ? View.GONE : View.VISIBLE);
				holder.badgeView.setVisibility(View.GONE);
				holder.titleView.setText(item.title);
				holder.titleView.setVisibility(View.VISIBLE);

				// check for font awesome icon content
				if (holder.faIconView.getVisibility() == View.VISIBLE) {
					holder.faIconView.setText("{" + item.faIcon + "}", TextView.BufferType.NORMAL);

					if (item.type == BaseDrawerActivity.SideMenuCellType.SideMenuCellType_UpgradeCenter) {
						// check for in-progress items
						boolean active = false;

						// One upgrade item in progress is enough to show the spinning cog.
						for (UpgradeCenterItem itemx : UpgradeCenterManager.getInstance().items) {
							if (itemx.isInProgress()) {
								active = true;
								break;
							}
						}

						// update icon content to indicate in progress state
						if (active) holder.faIconView.setText("{fa-cog spin}", TextView.BufferType.NORMAL);

						// update badge
						int size = UpgradeCenterManager.getInstance().getQueueSize();

						// work
						if (size > 0) {
							holder.badgeView.setVisibility(View.VISIBLE);
							String str = holder.badgeView.getText().toString();
							String newStr = String.valueOf(size);
							// The badge animates only when the count changes, so repeated
							// refreshes with the same count do not pop it again.
							boolean animate = !str.equals(newStr);

							holder.badgeView.setText(newStr);

							if (animate) {
								// Scales from 0 to full size around the badge center; the
								// overshoot interpolator makes it grow past full size briefly
								// before settling.
								ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
								anim.setDuration(300);
								anim.setInterpolator(new OvershootInterpolator());
								holder.badgeView.startAnimation(anim);
							}
						} else {
							holder.badgeView.setVisibility(View.GONE);
						}
					}
				} else if (holder.imageView.getVisibility() == View.VISIBLE) {
					holder.imageView.setImageResource(item.iconResId);

					if (this.tintIcons) {
						holder.imageView.setImageDrawable(AppUtils.INSTANCE.tintDrawable(getContext(), holder.imageView.getDrawable(), ColorRes.app_menu_text_tint_color));
					}
				}

				// The selected row takes precedence over the motion state and the enabled or
				// disabled colors below.
				if (this.selectedPosition == position) {
					if (!getContext().getResources().getBoolean(BoolIds.RESELLER_APP)) {
						holder.titleView.setTextColor(ContextCompat.getColor(this.getContext(), ColorRes.app_menu_text_tint_color_selected));
						holder.faIconView.setTextColor(ContextCompat.getColor(this.getContext(), ColorRes.app_menu_text_tint_color_selected));
					} else {
						holder.titleView.setTextColor(ResellerInfoModel.getAppTheme(getContext()));
						holder.faIconView.setTextColor(ResellerInfoModel.getAppTheme(getContext()));
					}

					if (this.tintIcons) {
						holder.imageView.setImageDrawable(AppUtils.INSTANCE.tintDrawable(getContext(), holder.imageView.getDrawable(), ColorRes.app_menu_text_tint_color_selected));
					}
				} else if (item.type == BaseDrawerActivity.SideMenuCellType.SideMenuCellType_GlobalMotionDetection) {
					// update the item color and text to indicate the current mode
					boolean showingCamerasState = SessionManager.instance.user.getUser() != null && SessionManager.instance.user.getUser().getSystemStatus() == EnabledState.ENABLED;

					if (!showingCamerasState) {
						holder.titleView.setTextColor(ContextCompat.getColor(this.getContext(), ColorRes.global_motion_off_state_color));
						holder.faIconView.setTextColor(ContextCompat.getColor(this.getContext(), ColorRes.global_motion_off_state_color));
						// Owners see a prompt to turn cameras on; other users only see that
						// cameras are off.
						holder.titleView.setText(SessionManager.instance.user.getUser() != null && SessionManager.instance.user.getUser().getSubuserType() == UserAccessLevel.OWNER ? getContext().getResources().getString(StringResources.action_turn_cameras_on) : getContext().getResources().getString(StringResources.action_cameras_are_off));

						if (this.tintIcons) {
							holder.imageView.setImageDrawable(AppUtils.INSTANCE.tintDrawable(getContext(), holder.imageView.getDrawable(), ColorRes.app_menu_text_tint_color));
						}
					} else {
						if (!getContext().getResources().getBoolean(BoolIds.RESELLER_APP)) {
							holder.titleView.setTextColor(ContextCompat.getColor(this.getContext(), ColorRes.app_menu_text_tint_color_selected));
							holder.faIconView.setTextColor(ContextCompat.getColor(this.getContext(), ColorRes.app_menu_text_tint_color_selected));
						} else {
							holder.titleView.setTextColor(ResellerInfoModel.getAppTheme(getContext()));
							holder.faIconView.setTextColor(ResellerInfoModel.getAppTheme(getContext()));
						}

						holder.titleView.setText(SessionManager.instance.user.getUser() != null && SessionManager.instance.user.getUser().getSubuserType() == UserAccessLevel.OWNER ? getContext().getResources().getString(StringResources.action_turn_cameras_off) : getContext().getResources().getString(StringResources.action_cameras_are_on));

						if (this.tintIcons) {
							holder.imageView.setImageDrawable(AppUtils.INSTANCE.tintDrawable(getContext(), holder.imageView.getDrawable(), ColorRes.app_menu_text_tint_color_selected));
						}
					}
				} else if (this.enabledPositions.contains(position)) {
					holder.titleView.setTextColor(ContextCompat.getColor(this.getContext(), ColorRes.app_menu_text_tint_color));
					holder.faIconView.setTextColor(ContextCompat.getColor(this.getContext(), ColorRes.app_menu_text_tint_color));
				} else {
					holder.titleView.setTextColor(ContextCompat.getColor(this.getContext(), ColorRes.app_menu_text_tint_color_disabled));

					if (this.tintIcons) {
						holder.imageView.setImageDrawable(AppUtils.INSTANCE.tintDrawable(getContext(), holder.imageView.getDrawable(), ColorRes.app_menu_text_tint_color_disabled));
					} else {
						holder.faIconView.setTextColor(ContextCompat.getColor(this.getContext(), ColorRes.app_menu_text_tint_color_disabled));
					}
				}
			}
		}

		// A spacer-sized empty view is returned if no layout matched, because getView must not
		// return null.
		if (view == null) return (new android.view.View(this.getContext()));

		return view;
	}

	// ** Adapter Methods **

	//
	// this method requests a refresh of the adapter content
	//
	public void refresh() {
		// Listener callbacks can arrive off the main thread, and the data change must be reported
		// on the main thread.
		AppUtils.INSTANCE.runOnMainThread(new AppUtils.Callback() {
			@Override
			public void run() {
				DrawerAdapter.this.notifyDataSetChanged();
			}
		});
	}

	// **  UpgradeCenterManager.Listener **

	@Override
	public void onCleared() {
	}

	//
	// this method is called to indicate that a set of items were added
	//
	@Override
	public void onItemsAdded(UpgradeCenterManager.ItemList items) {

	}

	//
	// this method is called to indicate that a set of items were removed
	//
	@Override
	public void onItemsRemoved(UpgradeCenterManager.ItemList items) {

	}

	//
	// this method is called to indicate that an upgrade item has been updated
	//
	@Override
	public void onItemUpdated(UpgradeCenterItem item) { refresh(); }

	//
	// this method is called to report progress
	//
	@Override
	public void onProgress(int percentage) { refresh(); }

	//
	// this method is called to report messages on an upgrade item
	//
	@Override
	public void onItemMessage(UpgradeCenterItem item, String message) { }

	//
	// this method is called to indicate that the upgrade center item has been refreshed
	//
	@Override
	public void onItemRefreshed(UpgradeCenterItem item, boolean modified) {

	}

	//
	// this method is called to indicate that an upgrade item has finished
	//
	@Override
	public void onItemFinished(UpgradeCenterItem item) {
		refresh();
	}

	@Override
	public boolean onFieldChanged(String fieldName, String fieldValue) {
		return false;
	}

	@Override
	public void onRefresh2() {

	}

	// ** Public Methods **

	/**
	 * This method marks the position as selected enabling the cell at that position.
	 */
	public void selectPosition(Integer position) {
		if (position != null) {
			this.selectedPosition = position.intValue();
			this.enabledPositions.add(position);
		}
	}

	/**
	 * This method enables the cell at the specified position.
	 */
	public void enablePosition(Integer position) {
		if (position != null) {
			this.enabledPositions.add(position);
		}
	}


	@Override
	public int getItemViewType(int position) {
		BaseDrawerActivity.MenuCell item = getItem(position);

		if (item != null) {
			// the first two cell types are the space and the divider
			int ordinal = item.type.ordinal();

			// The first two cell type ordinals map to the spacer (2) and divider (1); every other
			// type is a regular cell.
			if (ordinal == 0) return(2);
			if (ordinal == 1) return(1);
		}

		return(0);
	}

	@Override
	public int getViewTypeCount() {
		return(3);
	}

	//
	// this method returns true if the item at the specified position is enabled
	//
	@Override
	public boolean isEnabled(int position) {
		// Dividers and spacers are never enabled, whatever enabledPositions holds.
		return(getItemViewType(position) == 0 && this.enabledPositions.contains(position) && super.isEnabled(position));
	}

	// ** Data Members Classes **

	//
	// this class defines the MenuAdapter view holder
	//
	public static class DrawerViewHolder {
		public TextView titleView;
		public ImageView imageView;
		public IconTextView faIconView;
		public TextView badgeView;
	}
}
