/*
 * Builds the account settings screen from the shared user model, keeping or removing rows by the
 * user's access level and capabilities, and opening other settings activities when rows are
 * tapped. initModel takes the user model from the shared model and clears isModelLoaded when there
 * is none, which onCreateView checks before building anything. From onResume to onPause the
 * fragment listens to the user model, and every update or error callback goes through
 * refreshViews, which copies the newsletter and storage buffer values into their switches. Switch
 * changes go back to the model through SwitchListener, and pull to refresh asks the shared model
 * to reload everything.
 */
package app.camera.labels;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvotor.android.controller.activity.settings.CameraGroupListActivity;
import com.fenvotor.android.controller.activity.settings.EditNotificationEmailsActivity;
import com.fenvotor.android.controller.activity.settings.EditUserProfileActivity;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.CCSingleFingerSwipeRefreshLayout;

import app.camera.session.RecordingMode;
import app.camera.session.UserAccessLevel;
import app.camera.add.CameraModel;
import app.ids.AnimRes;
import app.ids.BoolIds;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.net.ResultCode;
import app.base.BaseModelFragment;
import app.util.text.StringUtils;
import app.log.AppLogger;

public class SettingsFragment extends BaseModelFragment implements UserModel.UserModelUpdateListener, UserModel.UserModelErrorListener {

    /**
     * Set in initModel and used by every callback, so it must be non-null before onResume runs.
     */
    public UserModel userModel = null;
    /**
     * Left null when its row is removed, which tells refreshViews to skip it.
     */
    public Switch newsletterSwitch = null;
    public Switch storageBufferSwitch = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        AppLogger.log(requireActivity(), "SettingsFragment", "onCreateView");
        // The user is read after the isModelLoaded check, as initModel may have found no user model.
        if (!isModelLoaded) {
            return null;
        }
        User user = this.model.user.getUser();

        View view = inflater.inflate(LayoutIds.activity_settings, container, false);

        // The row stays only for owners whose "camera_labels_supported" capability is "1"; for
        // anyone else both the row and its descriptor are removed.
        final View cameraLabelsRow = view.findViewById(ViewIds.camera_labels_row);
        if (user.hasUserAccess(UserAccessLevel.OWNER) && user.isCapabilityMet("camera_labels_supported", "1")) {
            cameraLabelsRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while a pull refresh is in progress, as in the other row
                    // listeners.
                    if (pullRefreshing) {
                        return;
                    }
                    CameraModel cameraModel = model.devices;
                    // The group list opens only once camera labels are loaded and the device model
                    // reports scanning; otherwise the tap does nothing.
                    if (userModel != null && userModel.isCameraLabelsLoaded() && cameraModel != null && cameraModel.scanning) {
                        Intent i = new Intent(requireActivity(), CameraGroupListActivity.class);
                        startActivity(i);
                        requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
                    }
                }
            });
        } else {
            final View cameraLabelsDescriptorRow = view.findViewById(ViewIds.camera_labels_descriptor_row);
            // The default Handler uses this thread's looper, so the removal runs after
            // onCreateView has returned the inflated view.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup descriptorParent = (ViewGroup) cameraLabelsDescriptorRow.getParent();
                    descriptorParent.removeView(cameraLabelsDescriptorRow);
                    ViewGroup rowParent = (ViewGroup) cameraLabelsRow.getParent();
                    rowParent.removeView(cameraLabelsRow);
                }});
        }


        newsletterSwitch = (Switch)view.findViewById(ViewIds.newsletter_opt_in_switch);    
        if (newsletterSwitch != null) {
            boolean showEmailOptIn = getResources().getBoolean(BoolIds.FENVOTOR_NEWSLETTER_SUPPORTED);
            // The row is removed if the newsletter resource flag is false, the user is not an
            // owner, or a reseller_id capability is set; an owner with a reseller id loses the
            // row.
            if (!showEmailOptIn || !user.hasUserAccess(UserAccessLevel.OWNER) || !user.isCapabilityNull("reseller_id")) {
                final View newsletterRow = view.findViewById(ViewIds.newsletter_opt_in_row);   
                final View newsletterDescriptorRow = view.findViewById(ViewIds.newsletter_opt_in_descriptor_row);  
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup newsletterParent = (ViewGroup) newsletterRow.getParent();
                        newsletterParent.removeView(newsletterRow);
                        ViewGroup descriptorParent = (ViewGroup) newsletterDescriptorRow.getParent();
                        descriptorParent.removeView(newsletterDescriptorRow);
                    }});

                    // Nulling the field keeps refreshViews from touching the switch of a removed
                    // row.
                    newsletterSwitch = null;
            } else {
                newsletterSwitch.setOnCheckedChangeListener(new SwitchListener(ViewIds.newsletter_opt_in_switch));
            } 
        }

        storageBufferSwitch = (Switch)view.findViewById(ViewIds.storage_buffer_switch);    
        if (storageBufferSwitch != null) {
            // Shown only to owners for whom getMediaRecycle returns true.
            if (!user.hasUserAccess(UserAccessLevel.OWNER) || !user.getMediaRecycle()) {
                final View storageBufferRow = view.findViewById(ViewIds.storage_buffer_row);   
                final View storageBufferDescriptorRow = view.findViewById(ViewIds.storage_buffer_descriptor_row);  
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup storageBufferParent = (ViewGroup) storageBufferRow.getParent();
                        storageBufferParent.removeView(storageBufferRow);
                        ViewGroup descriptorParent = (ViewGroup) storageBufferDescriptorRow.getParent();
                        descriptorParent.removeView(storageBufferDescriptorRow);
                    }});

                storageBufferSwitch = null;
            } else {
                storageBufferSwitch.setOnCheckedChangeListener(new SwitchListener(ViewIds.storage_buffer_switch));
            } 
        }

        view.findViewById(ViewIds.edit_user_profile_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pullRefreshing) {
                    return;
                }
                Intent i = new Intent(requireActivity(), EditUserProfileActivity.class);
                startActivity(i);
                requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
            }
        });

        view.findViewById(ViewIds.notification_emails_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pullRefreshing) {
                    return;
                }
                Intent i = new Intent(requireActivity(), EditNotificationEmailsActivity.class);
                startActivity(i);
                requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
            }
        });

        requireActivity().setTitle(StringUtils.newBuilder(" ")
            .append(getResources().getString(StringResources.settings_title))
            .toString());

        swipeRefresh = (CCSingleFingerSwipeRefreshLayout)view.findViewById(ViewIds.swipe_refresh_layout);
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    AppLogger.log(SettingsFragment.this.getContext(), "SettingsFragment", "Refresh Called");
                    // Reload results come back through onUserModelUpdate or onUserModelError,
                    // which both redraw via refreshViews.
                    model.refreshAll();
                }        
            });
        }

        return view;
    }

    /**
     * Switch values are set only once both user data and timezone XML are loaded; the blocking
     * progress is hidden only when the model is neither processing a change nor refreshing.
     */
    public final void refreshViews() {
        AppLogger.log(requireActivity(), "SettingsFragment", "modelDidUpdate");
        if (userModel.isUserDataLoaded() && userModel.isTimezoneXMLLoaded()) {
            User user = userModel.getUser();
            if (user != null) {
                if (newsletterSwitch != null) {
                    // SwitchListener is detached while setChecked runs, so the model value is not
                    // sent back to the model.
                    newsletterSwitch.setOnCheckedChangeListener(null);
                    newsletterSwitch.setChecked(user.getEmailOptIn());
                    newsletterSwitch.setOnCheckedChangeListener(new SwitchListener(ViewIds.newsletter_opt_in_switch));
                }
                if (storageBufferSwitch != null) {
                    storageBufferSwitch.setOnCheckedChangeListener(null);
                    // CAPPED shows as off and any other mode as on, mirroring SwitchListener,
                    // which sends CIRCULAR for on and CAPPED for off.
                    if (user.getStorageBuffer() == RecordingMode.CAPPED) {
                        storageBufferSwitch.setChecked(false);
                    } else {
                        storageBufferSwitch.setChecked(true);
                    }
                    storageBufferSwitch.setOnCheckedChangeListener(new SwitchListener(ViewIds.storage_buffer_switch));
                }
            }
        }
        if (!userModel.isProcessingChange() && !userModel.isRefreshing()) {
            hideBlockingProgress(null, null, true);
        }
    }

	@Override
	public void initModel(Bundle state) {
        userModel = model.user;
        if (userModel == null) {
            AppLogger.log(requireActivity(), "SettingsFragment", "Null user model");
            isModelLoaded = false;
        }
	}
	
	@Override
	public void onPause() {
		AppLogger.log(requireActivity(), "SettingsFragment", "onPause");
		super.onPause();
		userModel.removeErrorListener(this);
		userModel.removeUpdateListener(this); 	
	}

	@Override
	public void onResume() {
		AppLogger.log(requireActivity(), "SettingsFragment", "onResume");
		super.onResume();
        userModel.addErrorListener(this);
	    userModel.addUpdateListener(this);	

        // If a reload is already running, the spinner is shown and the views wait for the callback
        // instead of being filled from partial data.
        if (userModel.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        } else {
            refreshViews();
        }
	}
	
	@Override
	public String getLogTag() {
		return "SettingsFragment";
	}

	@Override
	public void onUserModelError(final ResultCode resultCode) {
		// The views are redrawn before the result is checked, so after a failed change the
		// switches show the model's values again.
		refreshViews();
		
		// SUCCESS counts as no error and shows no toast.
		if (resultCode == ResultCode.SUCCESS) {
			return;
		}

        Toast.makeText(requireActivity(), resultCode.toLocalizedString(requireActivity()), Toast.LENGTH_LONG).show();
	}


	@Override
	public void onUserModelUpdate() {
        refreshViews();
	}

    /**
     * One listener type serves both switches, choosing the model update by the view id it was
     * created with; any other id does nothing.
     */
    public class SwitchListener implements CompoundButton.OnCheckedChangeListener {
		public int viewId = -1;
		
		public SwitchListener(int viewId) {
			this.viewId = viewId;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (viewId == ViewIds.newsletter_opt_in_switch) {
                hideBlockingProgress(null, null, true);
                userModel.updateNewsletterOptIn(isChecked);
            } else if (viewId == ViewIds.storage_buffer_switch) {
                hideBlockingProgress(null, null, true);
                // On maps to CIRCULAR and off to CAPPED.
                userModel.updateStorageBuffer(isChecked ? RecordingMode.CIRCULAR : RecordingMode.CAPPED);
            }
		}
	}
}
