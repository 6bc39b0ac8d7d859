/*
 * Binds one upgrade-center list row to an UpgradeCenterItem and turns taps on that row into
 * actions. refreshWithItem keeps a weak reference to the item and derives its page type. From that
 * page type it decides spinner visibility, the button label and whether the button shows, and
 * which click handler to install. Progress, text colors and the thumbnail follow from the item's
 * upload state and snapshot. A tap goes through doClick, which reads the item back through the
 * weak reference and, depending on page type, toggles the item's flag in UpgradeCenterManager,
 * opens the item's settings screen, or asks for a password and hands a callback to the manager's
 * listeners. refreshWithItem must run before any tap, since doClick reads the item field that it
 * sets.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.camera.paging.SectionedAdapter;
import app.camera.snapshot.SnapshotManager.ImageSize;
import app.upgrade.center.UpgradeCenterManager;
import app.upgrade.center.UpgradeCenterMismatchCallback;
import app.upgrade.center.UpgradeCenterStatusCallback;
import app.device.hanwha.upgrade.UpgradeCenterItem;
import app.base.BaseActivity;
import app.ids.AnimRes;
import app.ids.ColorRes;
import app.ids.Drawables;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.camera.session.SessionManager;
import app.dialog.AppDialogs;
import app.dialog.PasswordDialog;

import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterItemActivity;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

import app.log.AppLogger;

import java.lang.ref.WeakReference;

public class ViewHolder_UpgradeCenterScreen {


    /**
     * Looks up the row's child views once when the row is inflated, so each rebind only updates
     * them.
     */
    public static class ViewHolder_UpgradeCenterCell extends SectionedAdapter.ItemViewHolder {
        public ImageView snapshot;
        public View transparentView;
        public CCTextView name;
        public CCTextView cameraInfoTitle;
        public CCTextView cameraInfo;
        public IconTextView checkUpgradeButton;
        public CCTextView infoLabel;

        public ProgressBar spinner, progressView;
        /**
         * Held weakly so the row does not keep an item alive; if the item has been collected,
         * doClick ignores the tap.
         */
        public WeakReference<UpgradeCenterItem> item;
        public IconTextView cog;

        public CardView parentView, parentViewInner;

        public ViewHolder_UpgradeCenterCell(View itemView) {
            super(itemView);

            parentView = (CardView) itemView.findViewById(ViewIds.parentView);
            parentViewInner = (CardView) itemView.findViewById(ViewIds.parentViewInner);
            snapshot = (ImageView) itemView.findViewById(ViewIds.snapshot);
            transparentView = itemView.findViewById(ViewIds.transparentView);
            name = (CCTextView) itemView.findViewById(ViewIds.name);
            cameraInfoTitle = (CCTextView) itemView.findViewById(ViewIds.cameraInfoTitle);
            cameraInfo = (CCTextView) itemView.findViewById(ViewIds.cameraInfo);

            // The spinner is looked up under the customViewContainer id, so the view with that id
            // must be a ProgressBar or this cast throws ClassCastException.
            spinner = (ProgressBar) itemView.findViewById(ViewIds.customViewContainer);
            checkUpgradeButton = (IconTextView) itemView.findViewById(ViewIds.checkUpgradeButton);
            infoLabel = (CCTextView) itemView.findViewById(ViewIds.infoLabel);
            progressView = (ProgressBar) itemView.findViewById(ViewIds.progressView);
            cog = (IconTextView) itemView.findViewById(ViewIds.cog);

        }

        /**
         * Returns null when no button should show: for an offline up-to-date item and for any page
         * type other than the three handled here. On the upgradable page the label depends on
         * item.enabled.
         */
        public String buttonTextForItem(UpgradeCenterItem item, UpgradeCenterItem.UpgradePageType pageType) {
            String text = null;
            switch (pageType) {
                case UpgradeCenterPageType_UPGRADABLE: {
                    if (item.enabled) {
                        text = itemView.getContext().getString(StringResources.APP_UPGRADE_CENTER_ACTION_IMAGE_UPGRADABLE_SELECTED);
                    } else {
                        text = itemView.getContext().getString(StringResources.APP_UPGRADE_CENTER_ACTION_IMAGE_UPGRADABLE_UNSELECTED);
                    }
                    break;
                }
                case UpgradeCenterPageType_UP_TO_DATE: {
                    if (item.isOnline()) {
                        text = itemView.getContext().getString(StringResources.APP_UPGRADE_CENTER_ACTION_IMAGE_UP_TO_DATE_SETTINGS);
                    } else {
                        text = null;
                    }
                    break;
                }
                case UpgradeCenterPageType_ERROR: {
                    text = itemView.getContext().getString(StringResources.APP_UPGRADE_CENTER_ACTION_IMAGE_ERROR);
                    break;
                }
                default: {
                    break;
                }
            }
            return text;
        }

        /**
         * Rebinds every view from the item on each call, so a recycled row takes on nothing from
         * the item it showed before, apart from button text when the label is null.
         */
        public void refreshWithItem(UpgradeCenterItem item, boolean checkItemChange) {

            this.item = new WeakReference<UpgradeCenterItem>(item);
            // Kept final so the click listener uses the page type from this bind, not whatever the
            // item reports at tap time.
            final UpgradeCenterItem.UpgradePageType pageType = item.getPageType();

            parentView.setCardBackgroundColor(CCView.BorderColor());
            parentViewInner.setCardBackgroundColor(CCView.BGColor());

            updateSpinner(item, pageType);
            name.setText(item.getCameraName());
            cameraInfoTitle.setVisibility(View.VISIBLE);
            cameraInfo.setVisibility(View.VISIBLE);
            cameraInfoTitle.setText(item.getDeviceDescription());
            cameraInfo.setText(item.getDeviceSummary());
            updateProgress(item.isUploading(), item.percent);
            String buttonText = buttonTextForItem(item, pageType);
            // With a null label the old text stays in place, but the button is hidden just below
            // in that case, so the stale text never shows.
            if (buttonText != null) {
                checkUpgradeButton.setText(buttonText, TextView.BufferType.NORMAL);
            }

            // Example: an upgradable item with upgrading true still gets a label, yet the button
            // is hidden and shouldShowSpinnerForItem shows the spinner instead. INVISIBLE keeps
            // the button's layout space, so the row does not shift.
            boolean shouldShowButton = !item.upgrading && (buttonText != null);
            checkUpgradeButton.setVisibility(shouldShowButton ? View.VISIBLE : View.INVISIBLE);

            // A new listener replaces the previous one on each bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    doClick(pageType);

                }
            });

            // Text
            infoLabel.setText(item.getStateText(itemView.getContext()));

            // Load snapshot
            Bitmap snapshotImage = item.loadSnapshot(ImageSize.THUMBNAIL);
            // Passing false means a null thumbnail is still applied, which clears any bitmap left
            // over from a previous item and switches the row to light colors.
            updateSnapshotImage(snapshotImage, false);

            cog.setVisibility(View.GONE);

            CCView.resizeText(name, 25);
            CCView.resizeText(cameraInfoTitle, 14);
            CCView.resizeText(cameraInfo, 14);

            CCView.resizeText(infoLabel, 16);
            CCView.resizeText(cog, 25);
            CCView.resizeText(checkUpgradeButton, 25);

            CCView.resizeWidth(cameraInfoTitle, 120);
        }

        /**
         * Only the upgradable page can show the spinner, and only while item.upgrading is set;
         * every other page type returns false.
         */
        public boolean shouldShowSpinnerForItem(UpgradeCenterItem item, UpgradeCenterItem.UpgradePageType pageType) {
            boolean shouldShowSpinner = false;
            switch (pageType) {
                case UpgradeCenterPageType_UPGRADABLE: {
                    shouldShowSpinner = item.upgrading;
                    break;
                }
                default: {
                    break;
                }
            }
            return shouldShowSpinner;
        }

        /**
         * While hidden the bar's progress value is left unchanged; it is set again only on the
         * next call with upload true.
         */
        public void updateProgress(boolean upload, int progress) {

            if (upload) {
                progressView.setVisibility(View.VISIBLE);
                progressView.setProgress(progress);
            } else {
                progressView.setVisibility(View.INVISIBLE);
            }

        }

        public void updateSpinner(UpgradeCenterItem item, UpgradeCenterItem.UpgradePageType pageType) {

            boolean shouldShowSpinner = shouldShowSpinnerForItem(item, pageType);
            spinner.setVisibility(shouldShowSpinner ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Sets the spinner directly, without the page-type rule; the next refreshWithItem
         * overrides it through updateSpinner.
         */
        public void updateSpinnerVisibility(boolean show) {
            spinner.setVisibility((show ? View.VISIBLE : View.INVISIBLE));
        }

        /**
         * Does nothing only when the bitmap is null and forceWhenUnavailable is true, so the
         * current image and colors stay. Example: (null, false) clears the image, uses light
         * colors and hides transparentView; any non-null bitmap sets white text and the dark
         * progress drawable, and shows the overlay.
         */
        public void updateSnapshotImage(Bitmap snapshotImage, boolean forceWhenUnavailable) {
            if (snapshotImage != null || !forceWhenUnavailable) {
                snapshot.setImageBitmap(snapshotImage);

                if (snapshotImage == null) {
                    setInformationColor(
                            AppLogger.getColor(SessionManager.instance.context, ColorRes.main_app_table_view_cell_title_text_color),
                            Drawables.upgrade_progress_drawable_light
                    );
                    transparentView.setVisibility(View.GONE);
                } else {
                    setInformationColor(Color.WHITE,
                            Drawables.upgrade_progress_drawable_dark
                    );
                    transparentView.setVisibility(View.VISIBLE);
                }
            }
        }
        /**
         * color is a color value applied to every text view and to the spinner tint, while
         * progressColor is a drawable resource id, not a color.
         */
        public void setInformationColor(int color, int progressColor) {
            infoLabel.setTextColor(color);
            name.setTextColor(color);
            // mutate gives this spinner its own drawable state, so the tint does not spread to
            // other drawables that share the same constant state.
            Drawable indeterminateDrawable = spinner.getIndeterminateDrawable().mutate();
            indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            spinner.setIndeterminateDrawable(indeterminateDrawable);
            checkUpgradeButton.setTextColor(color);
            cog.setTextColor(color);
            cameraInfoTitle.setTextColor(color);
            cameraInfo.setTextColor(color);
            progressView.setProgressDrawable(progressView.getContext().getDrawable(progressColor));
        }
        /**
         * Opens UpgradeCenterItemActivity with the item's id under the key_camera_hash key and
         * key_user_has_camera set to true.
         */
        private void gotoSettings(UpgradeCenterItem item) {
            Intent intentObject;
            intentObject = new Intent(itemView.getContext(), UpgradeCenterItemActivity.class);

            // pass the camera ID
            String cameraID = item.getId();
            intentObject.putExtra(itemView.getContext().getString(StringResources.key_camera_hash), cameraID);
            intentObject.putExtra(itemView.getContext().getString(StringResources.key_user_has_camera), true);

            itemView.getContext().startActivity(intentObject);

            // The row's context must be an Activity for this cast. The transition is applied after
            // startActivity because it replaces the animation for the launch that was just
            // started.
            Activity currentActivity = (Activity) itemView.getContext();
            if (currentActivity != null) {
                currentActivity.overridePendingTransition(AnimRes.push_left_in, AnimRes.fadeout);
            }
        }

        public void doClick(UpgradeCenterItem.UpgradePageType pageType) {
            // If the item has been collected since the last bind, the tap does nothing.
            UpgradeCenterItem item = this.item.get();
            if (item != null) {
                switch (pageType) {
                    case UpgradeCenterPageType_UPGRADABLE: {
                        // Flips the item's enabled flag through the manager. This holder does not
                        // rebind itself, so the label changes only on the next refreshWithItem.
                        UpgradeCenterManager.getInstance().setItemFlag(item, !item.enabled);
                        break;
                    }
                    case UpgradeCenterPageType_UP_TO_DATE: {
                        // Offline up-to-date rows ignore taps, which matches their null button
                        // label.
                        if (item.isOnline()) {
                            gotoSettings(item);
                        }
                        break;
                    }
                    case UpgradeCenterPageType_ERROR: {
                        // Only the incorrect-password failure reacts to a tap; every other error
                        // state ignores it.
                        if (item.properties.state == UpgradeCenterItem.UpgradeItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_PASSWORD_INCORRECT) {

                            // The activity must also be a BaseActivity, because the dialog below
                            // is built and shown through BaseActivity casts.
                            Activity activity = (Activity) itemView.getContext();
                            String appNameText = itemView.getContext().getString(StringResources.UpgradeCenter_Item_State_Update_Password_Title);
                            String descriptionText = itemView.getContext().getString(StringResources.UpgradeCenter_Item_State_Update_Password_Message);
                            PasswordDialog.PasswordCallback callback = new PasswordDialog.PasswordCallback() {

                                @Override
                                public void onComplete(boolean valid, String password) {
                                    // An invalid or dismissed entry does nothing, so the item
                                    // stays in its error state.
                                    if (valid) {
                                        // The item captured at click time is used, so the retry
                                        // acts on it even if the row was recycled meanwhile.
                                        String hash = item.getAlias(password);
                                        UpgradeCenterManager manager = UpgradeCenterManager.getInstance();
                                        // A null result from getAlias sends a status callback
                                        // carrying the password to
                                        // manager.listeners.visitElements. Any other result sends
                                        // a mismatch callback with the password error message and
                                        // that result.
                                        if (hash == null) {
                                            manager.listeners.visitElements(new UpgradeCenterStatusCallback(manager, item, password));
                                        } else {
                                            manager.listeners.visitElements(new UpgradeCenterMismatchCallback(manager, activity.getString(StringResources.label_error_password_message), hash));
                                        }

                                    }
                                }
                            };

                            PasswordDialog frag = new PasswordDialog((BaseActivity) activity);
                            frag.setContent(appNameText, descriptionText, callback);
                            // Shown through AppDialogs.callbacks on the activity's support
                            // fragment manager.
                            AppDialogs.callbacks.show(((BaseActivity) activity).getSupportFragmentManager(), frag);

                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }

        }
    }


}
