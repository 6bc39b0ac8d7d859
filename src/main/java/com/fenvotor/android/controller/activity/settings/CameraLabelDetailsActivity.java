/*
 * Hosts the label-details fragment for one camera label, whose id arrives in the intent extras
 * under a key read from string resources. The action bar menu offers save and close. Save reads
 * the edited name and chosen cameras from the fragment, sends them to the user model and finishes
 * without waiting for the result. Close returns to the group list. Home and close end through
 * onBackPressed, which plays a fade and push-down exit animation.
 */
package com.fenvotor.android.controller.activity.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.camera.add.Camera2;
import app.camera.add.Label;
import app.ids.AnimRes;
import app.ids.Ids;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.base.BaseConnectivityActivity;
import app.camera.labels.CameraLabelDetailsFragment;
import app.ref.AppUtils;

import app.log.AppLogger;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class CameraLabelDetailsActivity extends BaseConnectivityActivity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppLogger.log(this, "CameraLabelDetailsActivity", "onCreateView");

        super.onCreate(savedInstanceState);

        String keyName = getResources().getString(StringResources.key_camera_label_id);
        String labelId = getIntent().getExtras().getString(keyName);
        // Reuses a fragment already in the content container, such as one restored after
        // recreation; a new one is made only for a non-empty label id.
        Fragment camLabelFragment = (CameraLabelDetailsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);


        if (labelId != null && labelId.length() > 0 && camLabelFragment == null)
        {
            camLabelFragment = new CameraLabelDetailsFragment();

            Bundle arguments = new Bundle();
            arguments.putString(keyName, labelId);
            camLabelFragment.setArguments(arguments);
        }

        // Added only on a fresh start, since the fragment manager restores the fragment itself
        // after recreation; without a label id nothing is added.
        if (savedInstanceState == null && camLabelFragment != null)
        {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(android.R.id.content, (Fragment)camLabelFragment);
            fragmentTransaction.commit();
        }

        ActionBar actionBar = getActionBar();

        if (actionBar != null)
        {
            // Hides the up arrow in the platform action bar; home is still handled in
            // onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {


        int menuId = item.getItemId();

        if (menuId == android.R.id.home)
        {
            this.onBackPressed();
            return true;
        }
        else if (menuId == ViewIds.action_save_camera_label)
        {
            // Requires the details fragment to be in the content container.
            CameraLabelDetailsFragment camLabelDetails = (CameraLabelDetailsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            camLabelDetails.setLoading(true);

            { 
                /*1. Update the label */
                Label toUpdate = camLabelDetails.selectedLabel;
                // Any difference from the stored name creates a new Label with the same id; for
                // example, "Garage" edited to "Yard" gives Label("Yard", same id).
                if (camLabelDetails.labelNameField != null && !camLabelDetails.labelNameField.getText().toString().equals(camLabelDetails.selectedLabel.getLabel()))
                {
                    toUpdate = new Label(camLabelDetails.labelNameField.getText().toString(), camLabelDetails.selectedLabel.getLabelId());
                }

                /*2. Get the hashes*/
                List<String> hashes = new ArrayList<>();
                for(Camera2 selectedCamera : camLabelDetails.selectedCameras)
                {
                    hashes.add(selectedCamera.settings.getHash());
                }



                camLabelDetails.userModel.updateCameraLabel(toUpdate, hashes);

                // Finishes right after sending the request, without waiting for the update result.
                camLabelDetails.requireActivity().finish();
            }

            return true;
        }
        else if (menuId == ViewIds.action_close)
        {
            Intent brackToRoot = new Intent(this, CameraGroupListActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing group list to the front and clears the
            // activities above it, reusing that instance instead of creating another.
            brackToRoot.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(brackToRoot);

            this.onBackPressed();
            return true;
        }


        return false;
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // Set after super so the exit animation applies to the finish that super starts.
        overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(Ids.camera_label_details_actionbar, menu);

        AppUtils.setMenuItemIcon(this, getResources(), menu, ViewIds.action_save_camera_label, StringResources.SAVE_MENU_ICON_FA, StringResources.MENU_SAVE_IMAGE_NAME);
        AppUtils.setMenuItemIcon(this, getResources(), menu, ViewIds.action_close, StringResources.CLOSE_VIEW_FA_ICON, StringResources.MENU_CLOSE_IMAGE_NAME);

        return super.onCreateOptionsMenu(menu);
    }
}
