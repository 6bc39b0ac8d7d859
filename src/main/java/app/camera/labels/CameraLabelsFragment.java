/*
 * Lists the user's camera labels to an owner and lets them add a label or open one. initModel
 * fills a label list and a label-to-cameras map for the label adapter, and reloadLabels refreshes
 * both from the models. reloadLabels also switches between the list and an empty layout with an
 * add button. While resumed, the fragment listens to label updates and camera refreshes. It opens
 * the details screen for a tapped label or, after one kind of successful update, for the updated
 * label, and tells the host activity whether a label is selected.
 */
package app.camera.labels;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvotor.android.controller.activity.settings.CameraLabelDetailsActivity;
import com.fenvotor.android.controller.activity.settings.CameraLabelsActivity;
import com.fenvotor.android.model.user.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.base.BaseModelFragment;
import app.camera.add.CameraList;
import app.camera.add.CameraModel;
import app.camera.add.Label;
import app.camera.session.SessionManager;
import app.camera.session.UserAccessLevel;
import app.ids.AnimRes;
import app.ids.ColorRes;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.net.ResultCode;
import app.settings.cameralabels.CameraLabelAdapter;
import app.util.text.StringUtils;
import app.log.AppLogger;

public class CameraLabelsFragment
  extends BaseModelFragment
  implements CameraLabelAdapter.LabelSelectionListener, AdapterView.OnItemClickListener, CameraModel.RefreshListener, UserModel.CameraLabelsUpdateListener
{
  public UserModel userModel;
  public RelativeLayout emptyLayout = null;
  public Button addButton = null;
  public ListView labelsList = null;
  public CameraLabelAdapter labelsAdapter = null;
  /**
   * Refilled in place by initModel and reloadLabels; notifyDataSetChanged follows each reload.
   */
  public List<Label> labels = new ArrayList();
  /**
   * Maps a label id to its cameras. Each reload refills it from the camera model's map copy, and
   * it is handed to the adapter.
   */
  public HashMap<String, CameraList> labelCameraMap = new HashMap();
  
  @Override
  public void onCameraLabelsUpdate(ResultCode paramResultCode, UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType paramCameraLabelsUpdateType, Label paramLabel)
  {
    // On failure only a long toast with the localized error appears, and no reload runs.
    if (paramResultCode == ResultCode.SUCCESS)
    {
      // Branches on the raw ordinal. Ordinal 0 opens the details screen for the returned label,
      // ordinal 3 reports the selection state, and every success ends in reloadLabels.
      int i = paramCameraLabelsUpdateType.ordinal();
      if (i != 0)
      {
        if (i == 3) {
          reportSelection();
        }
      }
      else
      {
        Intent localIntent = new Intent(requireActivity(), CameraLabelDetailsActivity.class);
        localIntent.putExtra(getResources().getString(StringResources.key_camera_label_id), paramLabel.getLabelId());
        startActivity(localIntent);
        requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
      }
      reloadLabels();
    }
    else
    {
      Toast.makeText(requireActivity(), paramResultCode.toLocalizedString(requireActivity()), 1).show();
    }
  }
  
  @Override
  public String getLogTag()
  {
    return "CameraLabelsFragment";
  }
  
  @Override
  public void initModel(Bundle paramBundle)
  {
    // model comes from the base class. A missing user model marks the model as not loaded, so
    // onCreateView returns no view.
    this.userModel = this.model.userModel;
    if (this.userModel != null)
    {
      this.labels.clear();
      this.labels.addAll(this.userModel.getUser().getCameraLabels());
      this.labelsAdapter = new CameraLabelAdapter(requireActivity(), android.R.layout.simple_list_item_1, this.labels, this, this.labelCameraMap);
    }
    else
    {
      AppLogger.log(requireActivity(), "CameraLabelsFragment", "Null schedule model");
      this.isModelLoaded = false;
    }
  }
  
  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    Intent localIntent = new Intent(requireActivity(), CameraLabelDetailsActivity.class);
    // The tapped position indexes the adapter's labels. The label id is sent under the same key
    // string that the details fragment looks up in its arguments.
    localIntent.putExtra(getResources().getString(StringResources.key_camera_label_id), this.labelsAdapter.getLabel(paramInt).getLabelId());
    startActivity(localIntent);
    requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
  }
  
  @Override
  public void onPause()
  {
    AppLogger.log(requireActivity(), "CameraLabelsFragment", "onPause");
    super.onPause();
    if ((this.model != null) && (this.userModel != null))
    {
      this.userModel.removeCameraLabelsUpdateListener(this);
      // The contains check avoids removing a listener that was never added.
      if (this.model.cameraModel.refreshListeners.contains(this)) {
        this.model.cameraModel.refreshListeners.remove(this);
      }
    }
    // Hides the updating overlay so it does not stay over the paused screen.
    hideBlockingProgress(getResources().getString(StringResources.label_updating), null, true);
  }
  
  @Override
  public void onRefresh()
  {
    reloadLabels();
  }
  
  @Override
  public void onResume()
  {
    AppLogger.log(requireActivity(), "CameraLabelsFragment", "onResume");
    super.onResume();
    if ((this.model != null) && (this.userModel != null))
    {
      this.userModel.addCameraLabelsUpdateListener(this);
      if (!this.model.cameraModel.refreshListeners.contains(this)) {
        this.model.cameraModel.refreshListeners.add(this);
      }
      // Reloads only when no label change is pending and neither userRefreshed nor configLoaded is
      // set; otherwise it shows the updating overlay instead.
      if ((!this.userModel.isProcessingLabelChange()) && (!this.model.userRefreshed) && (!this.model.configLoaded)) {
        reloadLabels();
      } else {
        showBlockingProgress(getResources().getString(StringResources.label_updating), null, true);
      }
    }
    if (this.labelsAdapter != null) {
      reportSelection();
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    AppLogger.log(requireActivity(), "CameraLabelsFragment", "onCreateView");
    // Only an owner, and only after initModel succeeded, gets a view.
    if ((this.isModelLoaded) && (SessionManager.instance.userModel.getUser().hasUserAccess(UserAccessLevel.OWNER)))
    {
      View localView = paramLayoutInflater.inflate(LayoutIds.activity_camera_labels, paramViewGroup, false);
      this.labelsList = ((ListView)localView.findViewById(ViewIds.camera_labels_list));
      this.labelsList.setOnItemClickListener(this);
      this.labelsList.setAdapter(this.labelsAdapter);
      this.emptyLayout = ((RelativeLayout)localView.findViewById(ViewIds.no_camera_labels_added_layout));
      this.addButton = ((Button)localView.findViewById(ViewIds.no_camera_labels_add_camera_label_button));
      if (this.addButton != null) {
        this.addButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View paramAnonymousView)
          {
            CameraLabelsFragment.this.showAddLabelDialog();
          }
        });
      }
      requireActivity().setTitle(
        StringUtils.newBuilder(" ").append(getResources().getString(StringResources.camera_labels_title)).toString());
      // Runs once the view fields exist, so the list, empty layout and add button can be shown or
      // hidden to match the labels.
      reloadLabels();
      return localView;
    }
    return null;
  }
  
  public final void reloadLabels()
  {
    AppLogger.log(requireActivity(), "CameraLabelsFragment", "modelDidUpdate");
    // Same guard as onResume: while a change is pending or either flag is set, nothing is
    // refreshed and the overlay stays.
    if ((!this.userModel.isProcessingLabelChange()) && (!this.model.userRefreshed) && (!this.model.configLoaded))
    {
      this.labels.clear();
      this.labels.addAll(this.userModel.getUser().getCameraLabels());
      this.labelCameraMap.clear();
      this.labelCameraMap.putAll(this.model.cameraModel.getCameraMapCopy());
      this.labelsAdapter.notifyDataSetChanged();
      // With labels, the list is shown and enabled, the empty layout is gone (8 is View.GONE, 0 is
      // View.VISIBLE) and the add button is disabled. With none, it is the reverse.
      if (this.labels.size() > 0)
      {
        if (this.labelsList != null)
        {
          this.labelsList.setVisibility(0);
          this.labelsList.setEnabled(true);
        }
        if (this.emptyLayout != null) {
          this.emptyLayout.setVisibility(8);
        }
        if (this.addButton != null) {
          this.addButton.setEnabled(false);
        }
      }
      else
      {
        if (this.emptyLayout != null) {
          this.emptyLayout.setVisibility(0);
        }
        if (this.addButton != null) {
          this.addButton.setEnabled(true);
        }
        if (this.labelsList != null)
        {
          this.labelsList.setVisibility(8);
          this.labelsList.setEnabled(false);
        }
      }
      hideBlockingProgress(getResources().getString(StringResources.label_updating), null, true);
    }
  }
  
  public void reportSelection()
  {
    // The cast throws unless the host is a CameraLabelsActivity. The host gets true only while the
    // adapter has a selected label.
    AppLogger.log(requireActivity(), "CameraLabelsFragment", "reportSelection");
    ((CameraLabelsActivity)requireActivity()).setLabelSelected(Boolean.valueOf(this.labelsAdapter.getSelectedLabel() != null));
  }
  
  public void showAddLabelDialog()
  {
    AppLogger.log(requireActivity(), "CameraLabelsFragment", "Add new Label");
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(requireActivity());
    localBuilder.setTitle(getResources().getString(StringResources.label_camera_labels_add_camera_label));
    localBuilder.setMessage(getResources().getString(StringResources.label_camera_labels_add_camera_label_message));
    Object localObject = new EditText(requireActivity());
    ((EditText)localObject).setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), ColorRes.main_app_text_field_text_color));
    ((EditText)localObject).setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
    localBuilder.setView((View)localObject);
    localBuilder.setPositiveButton(getResources().getString(StringResources.label_camera_labels_add_camera_label), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
      {
        // Shows the overlay, then passes the raw text to the user model; reloadLabels or onPause
        // hides the overlay later.
        CameraLabelsFragment.this.showBlockingProgress(CameraLabelsFragment.this.getResources().getString(StringResources.label_updating), null, true);
        CameraLabelsFragment.this.userModel.addCameraLabel(((EditText)localObject).getText().toString());
      }
    });
    // Cancel runs no code of its own.
    localBuilder.setNegativeButton(getResources().getString(StringResources.label_alert_cancel), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {}
    });
    localBuilder.show();
  }
}
