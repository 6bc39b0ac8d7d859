/*
 * Shows one camera label's details to an owner: an editable name and a checklist of every camera,
 * with the cameras already tagged by that label checked. onCreate reads the label id from the
 * arguments, resolves the label and its camera list through the session's models, and sets
 * initialized. onCreateView builds the view only when that succeeded. refreshSelection rebuilds
 * the names and checked positions from the camera model on create, on camera refresh and on
 * updates to this label. Listeners are added in onResume and removed in onPause, and row 0 is a
 * deselect-all entry, so camera rows are offset by one.
 */
package app.camera.labels;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvotor.android.model.user.UserModel;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseSelectorFragment;
import app.camera.add.Camera2;
import app.camera.add.CameraList;
import app.camera.add.CameraModel;
import app.camera.add.Label;
import app.camera.session.SessionManager;
import app.camera.session.UserAccessLevel;
import app.menu.StringSelectorAdapter;
import app.net.ResultCode;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.util.text.StringUtils;
import app.log.AppLogger;

public class CameraLabelDetailsFragment extends BaseSelectorFragment implements CameraModel.RefreshListener, UserModel.CameraLabelsUpdateListener
{
  /**
   * Set true in onCreate and cleared on any failed lookup; while false, onCreateView returns no
   * view.
   */
  public boolean initialized = false;
  public CameraModel cameraModel = null;
  public UserModel userModel = null;
  public Label selectedLabel = null;
  public EditText labelNameField = null;
  public ListView listView;
  public CameraList allCameras = new CameraList();
  /**
   * Cameras tagged with the label. onCreate replaces it with the camera model's list for this
   * label id when one exists, and row taps edit it.
   */
  public CameraList selectedCameras = new CameraList();
  /**
   * Checked adapter positions, each a sorted camera index plus one, because position 0 is the
   * deselect-all row.
   */
  public List<Integer> selectedPositions = new ArrayList();
  public List<String> cameraNames = new ArrayList();
  public StringSelectorAdapter adapter;
  
  /**
   * True shows the loading overlay; false hides it and redraws the list so checks made while
   * loading appear.
   */
  public final void setLoading(boolean paramBoolean)
  {
    if (paramBoolean) {
      showBlockingProgress(getString(StringResources.label_loading), null, true);
    } else {
      hideBlockingProgress(null, null, true);
      StringSelectorAdapter localStringSelectorAdapter = this.adapter;
      if (localStringSelectorAdapter != null) {
        localStringSelectorAdapter.notifyDataSetChanged();
      }
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    AppLogger.log(requireActivity(), "CameraLabelDetailsFragment", "onCreateView");
    // Only a user with owner access gets the screen; any other user, or a failed onCreate, gets no
    // view.
    if ((this.initialized) && (SessionManager.instance.userModel.getUser().hasUserAccess(UserAccessLevel.OWNER)))
    {
      View localView = paramLayoutInflater.inflate(LayoutIds.activity_camera_label_details, paramViewGroup, false);
      LabelNameWatcher localLabelNameWatcher = new LabelNameWatcher(null);
      this.labelNameField = ((EditText)localView.findViewById(ViewIds.camera_label_name));
      if (this.labelNameField != null)
      {
        this.labelNameField.clearComposingText();
        // Hint and text both start as the current label name.
        this.labelNameField.setHint(this.selectedLabel.getLabel());
        this.labelNameField.setText(this.selectedLabel.getLabel());
        this.labelNameField.addTextChangedListener(localLabelNameWatcher);
        // The custom filter blocks the characters it forbids and whitespace typed into an empty
        // field; the length filter caps names at 50 characters.
        this.labelNameField.setFilters(new InputFilter[] { new LabelNameFilter(this), new InputFilter.LengthFilter(50) });
      }
      this.listView = ((ListView)localView.findViewById(ViewIds.cameras_list));
      if (this.listView != null) {
        this.listView.setOnItemClickListener(new CameraItemClickListener());
      }
      this.adapter = new StringSelectorAdapter(requireActivity(), this.cameraNames, true, true);
      // Seeds the checks from the selection computed in onCreate.
      this.adapter.setCheckedPositions(this.selectedPositions);
      this.listView.setAdapter(this.adapter);
      requireActivity().setTitle(
        StringUtils.newBuilder(" ").append(getResources().getString(StringResources.camera_label_details_title)).toString());
      return localView;
    }
    return null;
  }
  
  public void refreshSelection()
  {
    // Rebuilt and sorted by name on each call, and selectedPositions is rebuilt in the same pass
    // because positions index into this order.
    this.allCameras.clear();
    this.allCameras.addAll(this.cameraModel.cameraList);
    this.allCameras.sortByName();
    this.cameraNames.clear();
    this.selectedPositions.clear();
    // Position 0 is always the deselect-all entry, which puts camera i at position i + 1.
    this.cameraNames.add(getResources().getString(StringResources.label_schedule_deselect_cameras));
    for (int i = 0; i < this.allCameras.size(); i++)
    {
      Camera2 localCamera2 = this.allCameras.get(i);
      this.cameraNames.add(localCamera2.settings.getName());
      if (this.selectedCameras.contains(localCamera2)) {
        // Example: if the camera at sorted index 2 is tagged, position 3 is checked.
        this.selectedPositions.add(Integer.valueOf(i + 1));
      }
    }
    if (this.adapter != null) {
      this.adapter.setCheckedPositions(this.selectedPositions);
    }
    // The overlay stays up while either the camera model is busy or a label change is in progress.
    setLoading((this.cameraModel.isBusy()) || (this.userModel.isProcessingLabelChange()));
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    AppLogger.log(requireActivity(), "CameraLabelDetailsFragment", "onCreate");
    // Retains this fragment instance when the activity is recreated, so its fields survive.
    setRetainInstance(true);
    this.initialized = true;
    SessionManager localSessionManager = SessionManager.instance;
    if (localSessionManager != null)
    {
      this.cameraModel = localSessionManager.cameraModel;
      this.userModel = localSessionManager.userModel;
      if (this.userModel != null)
      {
        // getArguments() must already hold the label id argument here, or the lookup gets null.
        String localString = getArguments().getString(getResources().getString(StringResources.key_camera_label_id));
        this.selectedLabel = this.userModel.getUser().getCameraLabelById(localString);
        if (this.selectedLabel == null)
        {
          AppLogger.log(requireActivity(), "CameraLabelDetailsFragment", "Bad label id: " + localString);
          this.initialized = false;
        }
        else if (this.cameraModel != null)
        {
          // The map copy is keyed by label id. When this label has no entry, the empty list is
          // kept, so no camera starts checked.
          CameraList localCameraList = (CameraList)this.cameraModel.getCameraMapCopy().get(localString);
          if (localCameraList != null) {
            this.selectedCameras = localCameraList;
          }
          // This runs before any view exists, and refreshSelection checks for a null adapter to
          // allow for that.
          refreshSelection();
        }
        else
        {
          AppLogger.log(requireActivity(), "CameraLabelDetailsFragment", "Camera model does not exist");
          this.initialized = false;
        }
      }
      else
      {
        AppLogger.log(requireActivity(), "CameraLabelDetailsFragment", "Null camera model");
        this.initialized = false;
      }
    }
    else
    {
      AppLogger.log(requireActivity(), "CameraLabelDetailsFragment", "Null model");
      this.initialized = false;
    }
    super.onCreate(paramBundle);
  }
  
  @Override
  public void onDestroy()
  {
    AppLogger.log(requireActivity(), "CameraLabelDetailsFragment", "onDestory");
    // No adapter exists when the view was never created
    if (this.adapter != null) {
      this.adapter.clearSelection();
    }
    super.onDestroy();
  }
  
  @Override
  public void onCameraLabelsUpdate(ResultCode paramResultCode, UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType paramCameraLabelsUpdateType, Label paramLabel)
  {
    // Updates for other labels are ignored. For this label the selection is rebuilt, and a failure
    // also shows the localized error as a long toast.
    if ((paramLabel != null) && (this.selectedLabel != null) && (paramLabel.getLabelId().equals(this.selectedLabel.getLabelId())))
    {
      refreshSelection();
      if (paramResultCode != ResultCode.SUCCESS) {
        Toast.makeText(requireActivity(), paramResultCode.toLocalizedString(requireActivity()), 1).show();
      }
    }
  }
  
  @Override
  public void onPause()
  {
    AppLogger.log(requireActivity(), "CameraLabelDetailsFragment", "onPause");
    super.onPause();
    CameraModel localCameraModel = this.cameraModel;
    // Unregisters from both models so no callback reaches the paused fragment; onResume registers
    // it again.
    if ((localCameraModel != null) && (localCameraModel.refreshListeners.contains(this))) {
      this.cameraModel.refreshListeners.remove(this);
    }
    UserModel localUserModel = this.userModel;
    if (localUserModel != null) {
      localUserModel.removeCameraLabelsUpdateListener(this);
    }
    // Forces the overlay off so it does not stay over the paused screen.
    setLoading(false);
  }
  
  @Override
  public void onRefresh()
  {
    refreshSelection();
  }
  
  @Override
  public void onResume()
  {
    AppLogger.log(requireActivity(), "CameraLabelDetailsFragment", "onResume");
    super.onResume();
    CameraModel localCameraModel = this.cameraModel;
    // The contains check stops repeated resumes from registering the fragment twice.
    if ((localCameraModel != null) && (!localCameraModel.refreshListeners.contains(this))) {
      this.cameraModel.refreshListeners.add(this);
    }
    UserModel localUserModel = this.userModel;
    if (localUserModel != null) {
      localUserModel.addCameraLabelsUpdateListener(this);
    }
    if ((this.cameraModel != null) && (this.userModel != null))
    {
      localCameraModel = this.cameraModel;
      boolean bool;
      // Example: an idle camera model with a label change in progress gives true, so the overlay
      // is shown.
      if ((!localCameraModel.isBusy()) && (!this.userModel.isProcessingLabelChange())) {
        bool = false;
      } else {
        bool = true;
      }
      setLoading(bool);
    }
  }
  
  /**
   * Keeps the adapter's checks, selectedPositions and selectedCameras in step when a row is
   * tapped.
   */
  public class CameraItemClickListener
    implements AdapterView.OnItemClickListener
  {
    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
      // Tapping row 0 (or any position of 0 or less) clears every check and empties both
      // selections.
      if (paramInt <= 0)
      {
        CameraLabelDetailsFragment.this.adapter.clearSelection();
        CameraLabelDetailsFragment.this.selectedPositions.clear();
        CameraLabelDetailsFragment.this.selectedCameras.clear();
      }
      else
      {
        StringSelectorAdapter localStringSelectorAdapter = CameraLabelDetailsFragment.this.adapter;
        // Tapping any camera row first removes the check on row 0.
        localStringSelectorAdapter.checkedPositions.delete(0);
        localStringSelectorAdapter.notifyDataSetChanged();
      }
      if (paramInt > 0)
      {
        // The toggle result is taken as the row's new state. False removes the first matching
        // position and the camera at position minus one; true adds both.
        if (!CameraLabelDetailsFragment.this.adapter.togglePosition(paramInt))
        {
          for (int i = 0; i < CameraLabelDetailsFragment.this.selectedPositions.size(); i++) {
            if (((Integer)CameraLabelDetailsFragment.this.selectedPositions.get(i)).intValue() == paramInt)
            {
              CameraLabelDetailsFragment.this.selectedPositions.remove(i);
              break;
            }
          }
          CameraLabelDetailsFragment.this.selectedCameras.remove(CameraLabelDetailsFragment.this.allCameras.get(paramInt - 1));
        }
        else
        {
          CameraLabelDetailsFragment.this.selectedPositions.add(Integer.valueOf(paramInt));
          CameraLabelDetailsFragment.this.selectedCameras.add(CameraLabelDetailsFragment.this.allCameras.get(paramInt - 1));
        }
      }
      // When nothing is left checked, row 0 is checked again, so an empty selection shows as
      // deselect-all.
      if (CameraLabelDetailsFragment.this.adapter.checkedPositions.size() == 0) {
        CameraLabelDetailsFragment.this.adapter.selectPosition(0);
      }
    }
  }
  
  /**
   * Attached to the name field in onCreateView; all three of its callbacks take no action.
   */
  public class LabelNameWatcher
    implements TextWatcher
  {
    public LabelNameWatcher(LabelNameFilter paramLabelNameFilter) {}
    
    @Override
    public void afterTextChanged(Editable paramEditable) {}
    
    @Override
    public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {}
    
    @Override
    public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {}
  }
}
