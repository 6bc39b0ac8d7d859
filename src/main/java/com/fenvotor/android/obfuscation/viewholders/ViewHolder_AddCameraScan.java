/*
 * Configures one card in the add-camera scan list from an upgrade-center item. refreshWithItem
 * stores a weak reference to the item, asks configurationForSubState for the info text, button
 * icon text, spinner flag and cog flag that match the item's add sub-state, and applies them to
 * the inherited card views. configurationForSubState reads the item through that reference, so
 * refreshWithItem must set it first. Tapping the cog opens the per-item upgrade screen for the
 * item's id.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.camera.snapshot.SnapshotManager.ImageSize;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.device.hanwha.upgrade.UpgradeCenterItemSettingsTask;
import app.ui.addcamera.AddCameraState;
import app.ui.addcamera.AddCameraUpgradeItem;
import app.ids.AnimRes;
import app.ids.StringResources;
import app.camera.session.SessionManager;

import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterItemActivity;
import com.fenvotor.android.view.CCView;

import java.lang.ref.WeakReference;

public class ViewHolder_AddCameraScan {

    /**
     * Relies on fields inherited from the upgrade-center cell, such as item, name, infoLabel,
     * checkUpgradeButton and cog, which this class fills but does not declare.
     */
    public static class Cell extends ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell  {
        /**
         * One instance per cell, overwritten on every configurationForSubState call, so a returned
         * configuration changes the next time the cell is refreshed.
         */
        public UpgradeCenterItem_Add_Cell_Configuration configuration;

        public Cell(View itemView) {
            super(itemView);
            configuration = new UpgradeCenterItem_Add_Cell_Configuration();
        }

        /**
         * Every branch sets all four fields (info, buttonText, showSpinner, showCog), so no value
         * from a previous item survives a refresh. The upgrade and post-upgrade branches
         * dereference item.get(), so the weak reference must point at a live item.
         */
        public UpgradeCenterItem_Add_Cell_Configuration configurationForSubState(UpgradeCenterItem.UpgradeAddSubState substate) {
            switch (substate) {
                case UpgradeAddSubState_DEFAULT_PASSWORD:
                    configuration.info = itemView.getContext().getString(StringResources.add_camera_scan_default_password);
                    configuration.buttonText = "{fa-asterisk}";
                    configuration.showSpinner = false;
                    configuration.showCog = true;
                    break;
                case UpgradeAddSubState_INCORRECT_PASSWORD_NOT_TRIED:
                    configuration.info = itemView.getContext().getString(StringResources.add_camera_scan_incorrect_password_not_tried);
                    configuration.buttonText = "{fa-exclamation-circle}";
                    configuration.showSpinner = false;
                    configuration.showCog = false;
                    break;
                case UpgradeAddSubState_INCORRECT_PASSWORD_TRIED:
                    configuration.info = itemView.getContext().getString(StringResources.add_camera_scan_incorrect_password_tried);
                    configuration.buttonText = "{fa-exclamation-circle}";
                    configuration.showSpinner = false;
                    configuration.showCog = false;
                    break;
                // Both upgrade-needed sub-states share one look: the item's own state text, a cog,
                // and a checkbox icon that follows item.enabled, for example a checked box when
                // enabled is true.
                case UpgradeAddSubState_ADDABLE_BUT_NEEDS_FIRMWARE_UPGRADE:
                case UpgradeAddSubState_ADDABLE_BUT_NEEDS_SDK_UPGRADE:
                    configuration.info = item.get().getStateText(itemView.getContext());
                    configuration.showSpinner = false;
                    configuration.showCog = true;
                    configuration.buttonText = item.get().enabled ? "{fa-check-square-o}":"{fa-square-o}";
                    break;
                case UpgradeAddSubState_ADDABLE:
                    configuration.info = itemView.getContext().getString(StringResources.add_camera_scan_camera_is_addable);
                    configuration.showSpinner = false;
                    configuration.showCog = true;
                    configuration.buttonText = item.get().enabled ? "{fa-check-square-o}":"{fa-square-o}";
                    break;
                // A null buttonText makes refreshWithItem hide the button, leaving only the
                // spinner while the upgrade runs.
                case UpgradeAddSubState_UPGRADING:
                    configuration.info = item.get().getStateText(itemView.getContext());
                    configuration.showSpinner = true;
                    configuration.buttonText = null;
                    configuration.showCog = false;
                    break;
                case UpgradeAddSubState_POST_UPGRADE:
                    // The info text follows the step of adding the camera after the upgrade
                    UpgradeCenterItem_Add_Cell_Configuration c = configuration;
                    // The cast assumes that, in this sub-state, postUpgradeHandler is always an
                    // AddCameraUpgradeItem.
                    AddCameraUpgradeItem handler = (AddCameraUpgradeItem) item.get().postUpgradeHandler;
                    String info;
                    switch (handler.state) {
                        case UpgradeCenterItemPostUpgrade_AddCamera_State_CONFIGURING_CAMERA:
                            // While configuring, the current task is a settings task, and its
                            // operation picks the text.
                            UpgradeCenterItemSettingsTask t = (UpgradeCenterItemSettingsTask) handler.currentTask;
                            // The text comes from the handler's own item reference and the session
                            // context, not from this cell's item or view context.
                            info = handler.itemRef.get().getTaskText(SessionManager.instance.context, t.operation);
                            break;
                        case UpgradeCenterItemPostUpgrade_AddCamera_State_ADDING_CAMERA:
                            info = SessionManager.instance.context.getString(StringResources.UpgradeCenterOperation_Task_Adding_Camera);
                            break;
                        case UpgradeCenterItemPostUpgrade_AddCamera_State_SUCCESS:
                            info = SessionManager.instance.context.getString(StringResources.UpgradeCenterOperation_Task_Adding_Camera_Success);
                            break;
                        case UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_UNKNOWN:
                            info = SessionManager.instance.context.getString(StringResources.UpgradeCenterOperation_Task_Adding_Camera_Failure_Unknown);
                            break;
                        case UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_CAMERA_IN_USE:
                            info = SessionManager.instance.context.getString(StringResources.UpgradeCenterOperation_Task_Adding_Camera_Failure_Camera_In_Use);
                            break;
                        case UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_CAMERA_LIMIT_REACHED:
                            info = SessionManager.instance.context.getString(StringResources.UpgradeCenterOperation_Task_Adding_Camera_Failure_Camera_Limit_Reached);
                            break;
                        // Any other handler state leaves info null, so the info label ends up
                        // without text.
                        default:
                            info = null;
                            break;
                    }
                    c.info = info;
                    // Spinner and cog are mutually exclusive here: the spinner shows while the
                    // camera is being added, and the cog shows otherwise.
                    configuration.showSpinner = item.get().isAddingCamera();
                    // Only FAILURE_UNKNOWN gets a refresh icon. For example, FAILURE_CAMERA_IN_USE
                    // gives null, so the button is hidden and no retry is offered.
                    configuration.buttonText = ((AddCameraUpgradeItem) item.get().postUpgradeHandler).state == AddCameraState.UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_UNKNOWN ? SessionManager.instance.context.getString(StringResources.fa_refresh) : null;
                    configuration.showCog = !item.get().isAddingCamera();
                    break;
                // Any unlisted sub-state shows the unknown-error text with a refresh icon and the
                // cog.
                default:
                    configuration.info = itemView.getContext().getString(StringResources.add_camera_scan_unknown_error);
                    configuration.showSpinner = false;
                    configuration.buttonText = itemView.getContext().getString(StringResources.fa_refresh);
                    configuration.showCog = true;
                    break;
            }
            return configuration;
        }

        /**
         * Passes the item's id under the camera-hash key and marks that the user does not already
         * have the camera.
         */
        public void cogClicked() {
            Intent intent = new Intent(itemView.getContext(), UpgradeCenterItemActivity.class);
            String hash = item.get().getId();
            intent.putExtra(itemView.getContext().getString(StringResources.key_camera_hash), hash);
            intent.putExtra(itemView.getContext().getString(StringResources.key_user_has_camera), false);
            itemView.getContext().startActivity(intent);
            // The cast requires the cell's context to be an Activity; any other context type
            // throws ClassCastException here.
            Activity activity = (Activity)itemView.getContext();
            if(activity != null) {
                // On Android the transition override takes effect only when called right after
                // startActivity, which is why it follows that call directly.
                activity.overridePendingTransition(AnimRes.push_left_in, AnimRes.fadeout);
            }
        }

        @Override
        public void refreshWithItem(UpgradeCenterItem object, boolean shouldBeSelected) {
            // The reference is replaced before configurationForSubState runs, because that method
            // reads the item through it. Being weak, it does not keep the item alive.
            item = new WeakReference<>(object);
            name.setText(object.getCameraName());
            parentView.setCardBackgroundColor(CCView.BorderColor());
            parentViewInner.setCardBackgroundColor(CCView.BGColor());

            UpgradeCenterItem_Add_Cell_Configuration c = configurationForSubState(object.getAddSubState());

            infoLabel.setText(c.info);

            cameraInfoTitle.setVisibility(View.VISIBLE);
            cameraInfo.setVisibility(View.VISIBLE);
            cameraInfoTitle.setText(object.getDeviceDescription());
            cameraInfo.setText( object.getDeviceSummary());

            updateSpinnerVisibility(c.showSpinner);

            // INVISIBLE keeps the button's layout space, while the cog below uses GONE and
            // collapses.
            checkUpgradeButton.setVisibility(c.buttonText != null ? View.VISIBLE : View.INVISIBLE);
            checkUpgradeButton.setText(c.buttonText, TextView.BufferType.NORMAL);

            updateProgress(object.isUploading(), object.percent);
            updateSnapshotImage(object.loadSnapshot(ImageSize.THUMBNAIL), false);

            // The listener is set on every refresh, and cogClicked reads the current item, so a
            // recycled cell opens the item it now shows.
            if(c.showCog) {
                cog.setVisibility(View.VISIBLE);
                cog.setText(itemView.getResources().getString(StringResources.fa_cog), TextView.BufferType.NORMAL);
                cog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cogClicked();
                    }
                });
            }
            else {
                cog.setVisibility(View.GONE);
            }
        }
    }
}
