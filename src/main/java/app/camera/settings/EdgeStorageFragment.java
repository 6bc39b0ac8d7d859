/*
 * Runs the camera's edge-storage screen for an SD card and a NAS share. It turns button presses
 * and row choices into storage commands sent through cameraModel, and turns the replies into disk
 * status, usage and control states. onCreate queues each enabled location. advanceStorageQueue
 * polls those locations one by one, recording only whether each is connected, and then polls the
 * shown location. That location's reply in onEdgeStorageSuccess sets the shared mounted, connected
 * and formatting flags and redraws everything. Mount, unmount, switch and delete replies chain
 * further commands, and row edits change the in-memory sdStorage and nasStorage configs, which
 * onItemLoaded copies into the camera settings.
 */
package app.camera.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.base.BaseActivity;
import app.base.BaseSelectorFragment;
import app.camera.add.Camera2;
import app.camera.add.CameraController;
import app.camera.add.CameraSettingsView;
import app.camera.add.CameraModel;
import app.camera.add.NasList;
import app.camera.add.NasSettings;
import app.camera.add.SettingsHistory;
import app.camera.field.CameraFieldState;
import app.camera.session.CameraEditAction;
import app.camera.session.SessionManager;
import app.dialog.OkDialog;
import app.dialog.SelectorDialog;
import app.dialog.TaggedHint;
import app.dialog.TaggedHintList;
import app.ids.Ids;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.log.AppLogger;
import app.net.ResultCode;
import app.recording.RecordingConfig;
import app.recording.RecordingConfig.CameraQuality;
import app.recording.RecordingConfig.CaptureMode;
import app.recording.RecordingConfig.RecordMode;
import app.recording.RecordingConfig.StorageLocation;
import app.ref.AppUtils;
import app.ref.AppUtils.Callback;
import app.storage.StorageActions;
import app.storage.StorageConfig;
import app.storage.StorageConfig.EdgeRecordMode;
import app.storage.StorageConfig.QualityMode;

import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.camera.EdgeStorageActivity;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldListSelectionLabel;
import com.fenvotor.android.view.camera.CCFieldSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Listens to three sources: storage command replies from the camera model, NAS list refreshes from
 * the user model, and save results from the settings sync model. It is also the callback of the
 * selector screen that each settings row opens.
 */
public class EdgeStorageFragment extends BaseSelectorFragment
  implements CameraModel.EdgeStorageListener, UserModel.NasListUpdateListener,
  StringSelectorActivity.SelectorCallback, CameraController.CameraControlListener {
  private static final String TAG="EdgeStorageFragment";
  /**
   * Set at the end of onCreate. While it is false, onCreateView inflates nothing, so every view
   * field stays null.
   */
  public boolean modelsReady=false;
  public CameraSettingsView cameraSettings=null;
  public CameraModel cameraModel=null;
  public UserModel userModel=null;
  public String cameraHash=null;
  public Camera2 camera=null;
  public CameraType cameraType=null;
  public CCButton formatButton=null;
  public CCButton unmountButton=null;
  public CCTextView redundantUsageLabel=null;
  public CCTextView diskStatusLabel=null;
  public ProgressBar redundantProgressBar=null;
  public CCFieldSwitch recordingSwitch=null;
  /**
   * Flags from the last full status reply for the shown location. isStorageReady and
   * applyStatusMap read them to enable controls and choose the status text, and formatStorage also
   * sets formatting.
   */
  public boolean mounted=false;
  public boolean connected=false;
  /**
   * Sticky: once true, a disconnected status shows the no-device alert instead of leaving the
   * screen or switching to NAS.
   */
  public boolean wasConnected=false;
  public boolean formatting=false;
  public boolean needsFormatting=false;
  public double usedGb=0.0;
  public double freeGb=0.0;
  public double capacityGb=0.0;
  /**
   * Replaced on each full status reply. When it is null or empty, the format button formats with
   * no file system; otherwise the button offers these names in a chooser.
   */
  public ArrayList<String> supportedFileSystems=null;
  public CCButton sdButton=null;
  public CCButton nasButton=null;
  public CCButton nasTestButton=null;
  public NasList nasList=null;
  public NasSettings selectedNas=null;
  /**
   * pendingMountNas is the NAS to mount once a switchMountedNas unmount completes. pendingNas is
   * the NAS whose id is stored as nas_id on the next status reply after its mount.
   */
  public NasSettings pendingMountNas=null;
  public NasSettings pendingNas=null;
  /**
   * Mark which NAS list change pendingSelector is waiting for, so onNasListUpdate or
   * onEdgeStorageFailure can report it to that selector and then clear the mark.
   */
  public NasSettings nasToAdd=null;
  public NasSettings nasToRemove=null;
  public LinearLayout settingsTable=null;
  /**
   * Per-location recording configs. Each is created lazily from the camera's stored event setting
   * on the first command to that location and re-created on each connected status reply; row edits
   * change them in place.
   */
  public RecordingConfig sdStorage=null;
  public RecordingConfig nasStorage=null;
  public String selectedFieldTag=null;
  /**
   * Set once a reply carries switchMount. From then on, showAlertIfPresent also shows alerts from
   * replies that report connected as false.
   */
  public Boolean switchMountPending=false;
  /**
   * Row click listeners keyed by row tag, refilled on each rebuildFieldViews and emptied on pause.
   * The mount button reuses the NAS row's listener to open the NAS picker.
   */
  public HashMap<String,View.OnClickListener> cellClickListeners=
    new HashMap<String,View.OnClickListener>();
  /** Storage selection */
  public StorageLocation storageType=StorageLocation.STORAGE_NONE;
  /**
   * The selector screen that shows a busy state while a NAS add or delete runs. onPause,
   * onNasListUpdate and onEdgeStorageFailure reset it and drop it.
   */
  public StringSelectorActivity pendingSelector=null;
  /**
   * Locations still to poll in the background. Built once in onCreate and emptied by
   * advanceStorageQueue or by a failed status reply.
   */
  public Queue<StorageLocation> storageQueue=null;
  /**
   * Whether each polled location reported connected. The activity is only told whether any value
   * is true.
   */
  public HashMap<StorageLocation,Boolean> connectedByStorage=
    new HashMap<StorageLocation,Boolean>();
  // Current storage location the client is trying to read or poll
  public StorageLocation currentStorage=StorageLocation.STORAGE_NONE;
  /** The last "No Storage" dialog shown (showNoDeviceAlert), taken away once a status finds storage. */
  public OkDialog noDeviceDialog=null;
  
  @Override
  public View onCreateView(LayoutInflater inflater,
      final ViewGroup container, Bundle savedInstanceState) {
    AppLogger.log(getActivity(),TAG,"onCreateView");
    // Without the camera, its type and the models there is nothing to show, so the fragment has no
    // view.
    if(!modelsReady) {
      return null;
    }
    View rootView=inflater.inflate(LayoutIds.activity_edge_storage,container,false);
    diskStatusLabel=(CCTextView)rootView.findViewById(ViewIds.disk_status_label);
    redundantProgressBar=(ProgressBar)rootView.findViewById(
      ViewIds.redundant_disk_status_progress_bar);
    redundantUsageLabel=(CCTextView)rootView.findViewById(
      ViewIds.redundant_disk_usage_label);
    formatButton=(CCButton)rootView.findViewById(
      ViewIds.sd_card_format_button);
    if(formatButton!=null) {
      formatButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // With no known file systems the format is sent without one. Otherwise the user picks
          // one from a single-choice list with no item preset, and the choice is sent as soon as
          // it is tapped.
          if(supportedFileSystems==null||supportedFileSystems.size()==0) {
            formatStorage(null);
          } else {
            // present an actionsheet of supported formats
            dismissLoading();
            final String[] items=new String[supportedFileSystems.size()];
            for(int w=0;w<supportedFileSystems.size();++w) {
              items[w]=supportedFileSystems.get(w);
            }
            AlertDialog.Builder builder=
              new AlertDialog.Builder(EdgeStorageFragment.this.getActivity());
            builder.setTitle(getResources().getString(
                StringResources.Edge_Storage_select_file_system_title))
              .setSingleChoiceItems(items,-1,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                  formatStorage(items[which]);
                  dialog.dismiss();
                }
              });
            builder.create().show();
          }
        }
      });
    }
    unmountButton=(CCButton)rootView.findViewById(ViewIds.sd_card_unmount_button);
    if(unmountButton!=null) {
      unmountButton.setText("Mount");
      unmountButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // if this button is the local device mount or unmount
          if(storageType!=StorageLocation.STORAGE_NAS||mounted) {
            // Sends the opposite of the current state. A reply marked requireRefresh then reaches
            // toggleMountAndRefresh, which flips mounted.
            String command=mounted ? "unmount" : "mount";
            sendStorageCommand(cameraHash,(storageType==StorageLocation.STORAGE_NAS ? "nas" : "sd"),"init",command,
              null,(storageType==StorageLocation.STORAGE_NAS ? "nas" : "sd"),0,true);
          } else if(cellClickListeners.containsKey("NAS_CELL_TAG")) {
            cellClickListeners.get("NAS_CELL_TAG").onClick(null);
          }
        }
      });
    }
    sdButton=(CCButton)rootView.findViewById(ViewIds.sdcardButton);
    sdButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        selectStorage(StorageLocation.STORAGE_SD,true,0);
      }
    });
    nasButton=(CCButton)rootView.findViewById(ViewIds.nasButton);
    nasButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        selectStorage(StorageLocation.STORAGE_NAS,true,0);
      }
    });
    // SD starts selected; the block at the end of this method also marks NAS when the camera
    // offers only NAS.
    sdButton.setSelected(true);
    nasButton.setSelected(false);
    nasTestButton=(CCButton)rootView.findViewById(ViewIds.nas_test_button);
    nasTestButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Tests the chosen NAS by its hash against the current location key; nothing is sent while
        // no NAS is selected.
        if(selectedNas!=null) {
          sendStorageCommand(cameraHash,currentStorageKey(),"test",null,
            selectedNas.hash,selectedNas.name,0,true);
        }
      }
    });
    // Set up edge storage recording switch
    recordingSwitch=(CCFieldSwitch)rootView.findViewById(
      ViewIds.edge_storage_recording_switch);
    if(recordingSwitch!=null) {
      recordingSwitch.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          public void onCheckedChanged(CompoundButton buttonView,
              boolean isChecked) {
            // Only the in-memory config changes here; onItemLoaded later writes configured configs
            // into the camera settings.
            if(storageType==StorageLocation.STORAGE_SD&&sdStorage!=null) {
              sdStorage.enabled=isChecked;
            } else if(nasStorage!=null) {
              nasStorage.enabled=isChecked;
            }
          }
        });
    }
    settingsTable=(LinearLayout)rootView.findViewById(
      ViewIds.storage_settings_table);
    // Set the title
    getActivity().setTitle(getResources().getString(
      StringResources.title_camera_edge_storage));
    updateButtonVisibility();
    // A null status zeroes the usage label and progress bar until the first reply arrives.
    updateDiskUsage((HashMap<String,Object>)null);
    diskStatusLabel.setText(String.format(getResources().getString(
      StringResources.Edge_Storage_disk_status_processing)));
    // onCreate already set storageType to NAS for such a camera; this makes the button match.
    if(camera!=null) {
      StorageConfig storageConfig=camera.getCapabilities();
      if(storageConfig!=null) {
        if(!storageConfig.sdEnabled) {
          if(storageConfig.nasEnabled) {
            nasButton.setSelected(true);
          }
        }
      }
    }
    return rootView;
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    AppLogger.log(getActivity(),TAG,"onCreate");
    // Each lookup depends on the one before, so the chain stops at the first missing piece and
    // logs it, leaving modelsReady false.
    SessionManager sessionMgr=SessionManager.instance;
    boolean valid=true;
    if(sessionMgr==null) {
      valid=false;
      AppLogger.log(getActivity(),TAG,"Null model");
    } else {
      cameraModel=sessionMgr.cameraModel;
      userModel=sessionMgr.userModel;
      if(cameraModel==null||userModel==null) {
        valid=false;
        AppLogger.log(getActivity(),TAG,"Null submodel(s)");
      } else {
        camera=null;
        // The camera is found by the token passed in the arguments; a missing or empty token
        // leaves camera null.
        cameraHash=getArguments().getString(getResources().getString(
          StringResources.key_camera_hash));
        if(cameraHash!=null&&cameraHash.length()>0) {
          camera=cameraModel.findCameraByToken(cameraHash);
        }
        if(camera==null) {
          valid=false;
          AppLogger.log(getActivity(),TAG,"Bad camera hash: "+cameraHash);
        } else {
          cameraSettings=sessionMgr.syncManager;
          if(cameraSettings==null) {
            valid=false;
            AppLogger.log(getActivity(),TAG,"Null control model");
          } else if(!cameraSettings.hasCameraTypes()) {
            valid=false;
            AppLogger.log(getActivity(),TAG,"No camera types");
          } else {
            cameraType=cameraSettings.findTypeByName(
              camera.settings.getType());
            if(cameraType==null) {
              valid=false;
              AppLogger.log(getActivity(),TAG,"Null xmlLayout");
            } else {
              wasConnected=false;
            }
          }
        }
      }
    }
    modelsReady=valid;
    // Built only while no queue exists, so a second onCreate on the same instance does not queue
    // the locations again.
    if(storageQueue==null) {
      // SD wins when both are enabled: sdEnabled and nasEnabled both true gives STORAGE_SD, and
      // neither gives STORAGE_NONE.
      StorageLocation support=StorageLocation.STORAGE_NONE;
      if(camera!=null) {
        StorageConfig config=camera.getCapabilities();
        if(config!=null) {
          if(config.sdEnabled) {
            support=StorageLocation.STORAGE_SD;
          } else if(config.nasEnabled) {
            support=StorageLocation.STORAGE_NAS;
          }
        }
      }
      storageType=support;
      // Try to read each configured device
      storageQueue=new LinkedList<StorageLocation>();
      if(camera!=null) {
        StorageConfig config=camera.getCapabilities();
        if(config!=null) {
          // Locations already in connectedByStorage are skipped, and SD is queued before NAS.
          if(!connectedByStorage.containsKey(StorageLocation.STORAGE_SD)&&
              config.sdEnabled) {
            storageQueue.add(StorageLocation.STORAGE_SD);
          }
          if(!connectedByStorage.containsKey(StorageLocation.STORAGE_NAS)&&
              config.nasEnabled) {
            storageQueue.add(StorageLocation.STORAGE_NAS);
          }
        }
      }
    }
    super.onCreate(savedInstanceState);
  }
  @Override
  public void onResume() {
    AppLogger.log(getActivity(),TAG,"onResume");
    super.onResume();
    if(cameraModel!=null) {
      if(!cameraModel.edgeStorageListeners.contains(this)) {
        cameraModel.edgeStorageListeners.add(this);
      }
    }
    // Rebuilds the rows because onPause emptied cellClickListeners and a selector may have changed
    // the configs.
    rebuildFieldViews();
  }
  /** The listener added in onResume stays while a selector covers the screen, until the screen goes. */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if(cameraModel!=null) {
      cameraModel.removeEdgeStorageListener(this);
    }
  }
  @Override
  public void onPause() {
    AppLogger.log(getActivity(),TAG,"onPause");
    super.onPause();
    // Turns off the busy state of a selector still waiting for a NAS add or delete and forgets it,
    // so a later reply does not update it.
    if(pendingSelector!=null) {
      pendingSelector.updateStatus(false,null,null);
      pendingSelector=null;
    }
    cellClickListeners.clear();
  }
  /**
   * Builds one settings row for field: the label shows the field identifier, the selection label
   * shows commitString, and the row's state is preselected from currentValues. Returns null when
   * field or tableLayout is null, and the caller adds the row itself. With enabled true the row
   * opens only while storage is mounted; with false it also opens while unmounted.
   */
  public final View createFieldRow(LinearLayout tableLayout,
      final CameraField field,List<String> currentValues,
        String commitString,final String tag,final boolean enabled,
          final HashMap<String,String> subTags) {
    View view=null;
    if(field!=null&&tableLayout!=null) {
      LayoutInflater inflater=
        (LayoutInflater)getActivity().getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
      view=inflater.inflate(LayoutIds.row_camera_settings_list_field,
        tableLayout,false);
      CCFieldLabel fieldLabel=(CCFieldLabel)view.findViewById(
        ViewIds.row_camera_settings_list_field_label);
      final CCFieldListSelectionLabel selectionLabel=
        (CCFieldListSelectionLabel)view.findViewById(
          ViewIds.row_camera_settings_list_field_selection_label);
      // Now configure the SettingsList
      fieldLabel.setText(field.getIdentifier());
      User user=userModel.getUser();
      // Each row gets its own new history, so selection changes are not shared between rows or
      // rebuilds.
      final SettingsHistory history=new SettingsHistory();
      final CameraFieldState state=selectionLabel.getWrapper();
      state.bind(field,null,history,user,false);
      List<Integer> initialSelections=new ArrayList<Integer>();
      // Values match option identifiers ignoring case, and only the first match counts. Values
      // with no matching option are dropped; for example, currentValues [motion] with options
      // MOTION and ALARM selects index 0.
      if(currentValues!=null) {
        for(String value:currentValues) {
          for(CameraFieldOption option:field.getOptions()) {
            if(value.equalsIgnoreCase(option.getIdentifier())) {
              initialSelections.add(field.getOptions().indexOf(option));
              break;
            }
          }
        }
      }
      // Clears whatever bind preselected, so only the matched indices stay selected.
      state.selectedIndices.clear();
      for(Integer selection:initialSelections) {
        state.select(selection,false);
      }
      if(commitString!=null) {
        selectionLabel.setText(commitString);
      }
      View.OnClickListener listener=new View.OnClickListener() {
        public void onClick(View v) {
          // A row opens only when the location has a config and no format is running, and rows
          // built with enabled true also need mounted. The NAS row is built with false, so it
          // opens on an unmounted NAS and a share can be picked.
          boolean storageReady=isStorageReady(false);
          if(storageReady&&(!enabled||mounted)) {
            // Kept so getMenuResId can give the NAS row's selector the add-NAS menu.
            selectedFieldTag=tag;
            Intent intent=new Intent(getActivity(),StringSelectorActivity.class);
            StringSelectorActivity.launchWithOptions(getActivity(),intent,
              5,state,false,
              EdgeStorageFragment.this,selectedFieldTag,subTags);
            getActivity().startActivityForResult(intent,1);
          }
        }
      };
      view.setOnClickListener(listener);
      cellClickListeners.put(tag,listener);
    }
    return view;
  }
  /**
   * Redraws the rows for the shown location. The quality row appears unless qualityMode is
   * CLOUD_ONLY, the record mode row always appears, and the NAS picker appears for NAS. The rows
   * use fields 1, 2 and 3 of the first edge_storage section and overwrite their options, so those
   * shared field objects keep the last options set.
   */
  public final void rebuildFieldViews() {
    // The old listeners belong to rows removed below; the new rows register fresh ones.
    cellClickListeners.clear();
    if(storageType==StorageLocation.STORAGE_SD) {
      recordingSwitch.setChecked(sdStorage!=null&&sdStorage.enabled);
    } else if(storageType==StorageLocation.STORAGE_NAS) {
      recordingSwitch.setChecked(nasStorage!=null&&nasStorage.enabled);
    }
    if(cameraSettings!=null&&settingsTable!=null) {
      CameraField field;
      List<String> selections;
      View row;
      selections=new ArrayList<String>();
      settingsTable.removeAllViews();
      RecordingConfig storage;
      if(storageType==StorageLocation.STORAGE_SD) {
        storage=sdStorage;
      } else {
        storage=nasStorage;
      }
      // Add the quality field
      if(camera.settings.capabilities.qualityMode!=QualityMode.CLOUD_ONLY) {
        field=(CameraField)((Section)cameraType.getSectionsForType("edge_storage").
          get(0)).getFields().get(1);
        List<HashMap<String,Object>> qualities=camera.settings.getSupportedQualities();
        List<CameraFieldOption> options=new ArrayList<CameraFieldOption>();
        // Options are built from the camera's supported-quality maps through their _value and
        // _identifier entries.
        for(HashMap<String,Object> qualityDict:qualities) {
          options.add(new CameraFieldOption((String)qualityDict.get("_value"),
            (String)qualityDict.get("_identifier")));
        }
        field.setOptions(options);
        String commitString=null;
        selections.clear();
        // Find the key in the enum for the supported storage quality setting
        String qualityValue=null;
        // The stored quality's API name is matched to an option ignoring case. With no config, no
        // match or an unmounted disk the row reads Not available, though the selection still holds
        // the stored value.
        if(storage!=null) {
          qualityValue=storage.quality.apiName();
          selections.add(qualityValue);
        }
        for(CameraFieldOption option:field.getOptions()) {
          if(option.getIdentifier().equalsIgnoreCase(qualityValue)) {
            commitString=option.getIdentifier();
            break;
          }
        }
        if(commitString==null||commitString.length()<=0||!mounted) {
          commitString=getString(StringResources.Edge_Storage_NotAvailable);
        }
        row=createFieldRow(settingsTable,field,selections,
          commitString,"QUALITY_CELL_TAG",true,null);
        if(row!=null) {
          settingsTable.addView(row);
        }
      }
      // Add the record mode field
      field=(CameraField)((Section)cameraType.getSectionsForType("edge_storage").
        get(0)).getFields().get(2);
      selections.clear();
      String commitString=null;
      // Find the key in the enum for the supported storage record mode setting
      String recordModeValue=null;
      if(storage!=null) {
        recordModeValue=storage.recordMode.label();
        // Continuous mode is a single choice, while triggered mode selects each trigger. An empty
        // trigger list gets MOTION added in the config itself, so that default stays in the
        // config.
        if(recordModeValue.equalsIgnoreCase(RecordMode.RECORD_MODE_CONTINUOUS.label())) {
          selections.add(RecordMode.RECORD_MODE_CONTINUOUS.label());
        } else {
          if(storage.mediaTriggers.size()==0) {
            storage.mediaTriggers.add("MOTION");
          }
          for(String trigger:storage.mediaTriggers) {
            selections.add(trigger);
          }
        }
      }
      // A missing mode or an unmounted disk shows Not available with nothing selected, as for a
      // connected but unmounted SD card.
      if(recordModeValue!=null&&recordModeValue.length()>0&&mounted) {
        commitString=recordModeValue;
      } else {
        commitString=getString(StringResources.Edge_Storage_NotAvailable);
        selections.clear();
      }
      // Gives the selector display labels for the trigger values.
      HashMap<String,String> subTags=new HashMap<String,String>();
      subTags.put("MOTION",getString(StringResources.
        Field_Option_record_mode_MOTION));
      subTags.put("ALARM",getString(StringResources.
        Field_Option_record_mode_ALARM));
      // Add the recording mode field
      row=createFieldRow(settingsTable,field,selections,
        commitString,"RECORD_MODE_CELL_TAG",true,subTags);
      if(row!=null) {
        settingsTable.addView(row);
      }
      // Add the nas list field
      if(storageType==StorageLocation.STORAGE_NAS) {
        field=(CameraField)((Section)cameraType.getSectionsForType("edge_storage").
          get(0)).getFields().get(3);
        // These locals shadow the fields; a null list keeps whatever options the field held
        // before.
        List<NasSettings> nasList=this.nasList;
        NasSettings selectedNas=this.selectedNas;
        if(nasList!=null) {
          List<CameraFieldOption> nasOptions=new ArrayList<CameraFieldOption>();
          for(NasSettings nas:nasList) {
            nasOptions.add(new CameraFieldOption(nas.name,nas.name));
          }
          field.setOptions(nasOptions);
        }
        String selectedName=null;
        if(selectedNas!=null) {
          selectedName=selectedNas.name;
        }
        selections.clear();
        if(selectedName!=null) {
          selections.add(selectedName);
        }
        // A mounted NAS with a selection shows its name. Otherwise the row asks the user to select
        // a NAS when the location is ready, and reads Not available when it is not.
        if(selectedName==null||!mounted) {
          boolean storageReady=isStorageReady(false);
          if(storageReady) {
            commitString=getString(StringResources.Edge_Storage_SelectNAS);
          } else {
            commitString=getString(StringResources.Edge_Storage_NotAvailable);
          }
        } else {
          commitString=selectedName;
        }
        row=createFieldRow(settingsTable,field,selections,
          commitString,"NAS_CELL_TAG",false,null);
        if(row!=null) {
          settingsTable.addView(row);
        }
      }
    }
  }
  /**
   * Invalid input reopens the form with the bad fields tinted. Valid input marks the selector busy
   * and sends add_nas, forced, with the NAS as JSON. onNasListUpdate adds the name to the selector
   * after a successful add, and onEdgeStorageFailure reports a failure. fields must hold all five
   * tags.
   */
  public final void saveNasSettings(StringSelectorActivity activity,
      TaggedHintList fields) {
    if(markNasErrors(fields)) {
      showNasDialog(activity,fields);
    } else {
      pendingSelector=activity;
      pendingSelector.updateStatus(true,null,null);
      HashMap<String,Object> payload=null;
      payload=new HashMap<String,Object>();
      payload.put("nas_name",fields.findByTag("nas_name").text);
      payload.put("nas_ip",fields.findByTag("nas_ip").text);
      payload.put("share_name",fields.findByTag("share_name").text);
      payload.put("nas_user",fields.findByTag("nas_user").text);
      payload.put("nas_epass",fields.findByTag("nas_epass").text);
      nasToAdd=NasSettings.fromMap(payload);
      sendStorageRequest(cameraHash,currentStorageKey(),"add_nas",null,nasToAdd.toJson().toString()
        ,nasToAdd.name,0,true,true);
    }
  }
  /**
   * The NAS form's checks, shared with the account's NAS list (NasListSettingsActivity): each
   * invalid field is tinted red through sortOrder. True when any field is invalid.
   */
  public static boolean markNasErrors(TaggedHintList fields) {
    // Valid fields are reset to opaque white, and invalid ones get red at alpha 76 of 255, about
    // 30 percent. Each of the five tags must be present, as findByTag results are read directly.
    int white=Color.argb(255,255,255,255);
    int red=Color.argb(76,200,0,0);
    boolean errors=false;
    String nasName=fields.findByTag("nas_name").text;
    String nasIp=fields.findByTag("nas_ip").text;
    String shareName=fields.findByTag("share_name").text;
    String nasUser=fields.findByTag("nas_user").text;
    String nasPass=fields.findByTag("nas_epass").text;
    fields.setAllSortOrders(white);
    // Every check runs, so all bad fields are tinted, not only the first.
    if(nasName==null||nasName.length()<1) {
      errors=true;
      fields.findByTag("nas_name").sortOrder=red;
    }
    if(nasIp==null||nasIp.length()<4||
        AppUtils.INSTANCE.findRegexMatch(nasIp,
          "^[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}$")==null) {
      errors=true;
      fields.findByTag("nas_ip").sortOrder=red;
    }
    if(shareName==null||shareName.length()<1) {
      errors=true;
      fields.findByTag("share_name").sortOrder=red;
    }
    // The user name needs at least four characters: admin passes, bob fails.
    if(nasUser==null||nasUser.length()<4) {
      errors=true;
      fields.findByTag("nas_user").sortOrder=red;
    }
    if(nasPass==null||nasPass.length()<1) {
      errors=true;
      fields.findByTag("nas_epass").sortOrder=red;
    }
    return errors;
  }
  /**
   * Shows the NAS form, reusing any entered values. The OK button saves them; Cancel only
   * dismisses.
   */
  public void showNasDialog(StringSelectorActivity activity,
      TaggedHintList fields) {
    int white=Color.argb(255,255,255,255);
    // Fields are listed in a fixed order: name, IP, share, user, password. Existing hints are
    // reused with their text and tint, so a rejected form reopens as entered; missing ones start
    // blank and white.
    TaggedHintList list=new TaggedHintList();
    TaggedHint nasName=fields.findByTag("nas_name");
    if(nasName==null) {
      nasName=new TaggedHint("Nas Name","","nas_name",white);
    }
    list.add(nasName);
    TaggedHint nasIP=fields.findByTag("nas_ip");
    if(nasIP==null) {
      nasIP=new TaggedHint("Nas IP Address","","nas_ip",white);
    }
    list.add(nasIP);
    TaggedHint share=fields.findByTag("share_name");
    if(share==null) {
      share=new TaggedHint("Share Name","","share_name",white);
    }
    list.add(share);
    TaggedHint user=fields.findByTag("nas_user");
    if(user==null) {
      user=new TaggedHint("Nas User","","nas_user",white);
    }
    list.add(user);
    TaggedHint pass=fields.findByTag("nas_epass");
    if(pass==null) {
      pass=new TaggedHint("Password","","nas_epass",white);
    }
    list.add(pass);
    Button cancelButton=new CCButton(getContext());
    Button okButton=new CCButton(getContext());
    final SelectorDialog dialog=SelectorDialog.Companion.show(activity,list,
      cancelButton,okButton);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    // Saves the entered NAS fields once the dialog is dismissed
    okButton.setOnClickListener(new NasDialogClickListener(this,dialog,activity));
  }
  /**
   * Applies a choice from a row's selector to the shown location's config, then redraws the rows.
   * Changes that the camera's capabilities restrict show an alert and return early, and that
   * alert's button redraws the rows instead.
   */
  @Override
  public void onItemClicked(String tag,int index,String selection,
      boolean selected) {
    RecordingConfig storage;
    if(storageType==StorageLocation.STORAGE_NAS) {
      storage=nasStorage;
    } else {
      storage=sdStorage;
    }
    // Without a config for the location there is nothing to change, so the choice is ignored.
    if(storage==null) {
      return;
    }
    if(tag.equalsIgnoreCase("QUALITY_CELL_TAG")) {
      CameraQuality quality=RecordingConfig.parseQuality(selection);
      if(quality!=null) {
        storage.quality=quality;
      }
      // Quality is mirrored only when both configs exist, both are enabled and qualityMode is
      // EDGE_SHARED. The choice is then copied to the other location, and the alert explains why.
      boolean mirrorSettings=
        (sdStorage!=null&&nasStorage!=null&&
        sdStorage.enabled&&nasStorage.enabled);
      if(camera.settings.capabilities.qualityMode==QualityMode.EDGE_SHARED&&
          mirrorSettings) {
        showAlert(getString(
            StringResources.Edge_Storage_quality_setting_shared_title),
          getString(
            StringResources.Edge_Storage_quality_setting_shared_message),
          new View.OnClickListener() {
            public void onClick(View v) {
              refreshCameraFields(EdgeStorageFragment.this);
            }
          });
        if(storageType==StorageLocation.STORAGE_SD) {
          if(nasStorage!=null) {
            nasStorage.quality=storage.quality;
          }
        } else {
          if(sdStorage!=null) {
            sdStorage.quality=storage.quality;
          }
        }
        return;
      }
    } else if(tag.equalsIgnoreCase("RECORD_MODE_CELL_TAG")) {
      RecordMode recordMode=RecordingConfig.parseRecordMode(selection);
      if(recordMode==null) {
        return;
      }
      // Triggered choices arrive one trigger at a time: selected adds the trigger name and
      // deselected removes it. For example, ticking ALARM with [MOTION] gives [MOTION, ALARM].
      if(recordMode==RecordMode.RECORD_MODE_TRIGGERED) {
        if(selected) {
          if(!storage.mediaTriggers.contains(selection)) {
            storage.mediaTriggers.add(selection);
          }
        } else {
          if(storage.mediaTriggers.contains(selection)) {
            storage.mediaTriggers.remove(selection);
          }
        }
        storage.recordMode=recordMode;
      } else {
        // Continuous recording on both locations at once needs multiCrEnabled. Without it the
        // change is refused and the config stays as it was.
        boolean support=true;
        if(storageType==StorageLocation.STORAGE_SD) {
          // Can this mount change from trigger to continuous?
          if(nasStorage!=null&&nasStorage.recordMode==RecordMode.RECORD_MODE_CONTINUOUS) {
            support=camera.settings.capabilities.multiCrEnabled;
          }
        } else {
          // Can this mount change from trigger to continuous?
          if(sdStorage!=null&&sdStorage.recordMode==RecordMode.RECORD_MODE_CONTINUOUS) {
            support=camera.settings.capabilities.multiCrEnabled;
          }
        }
        if(!support) {
          showAlert(
            getResources().getString(
              StringResources.Edge_Storage_multi_cr_not_supported_title),
            getResources().getString(
              StringResources.Edge_Storage_multi_cr_not_supported_message),
            new View.OnClickListener() {
              public void onClick(View v) {
                refreshCameraFields(EdgeStorageFragment.this);
              }
            });
          return;
        }
        // Else we proceed as normal changing record modes
        storage.mediaTriggers.clear();
        storage.recordMode=recordMode;
        storage.captureMode=CaptureMode.CAPTURE_MODE_VIDEO;
      }
      // If both mounts exist and are enabled either use independent or this recording mode for both
      boolean mirrorSettings=
        (sdStorage!=null&&nasStorage!=null&&
        sdStorage.enabled&&nasStorage.enabled);
      // The other config gets the same mode and the very same trigger list object, so later
      // trigger edits on one change both.
      if(mirrorSettings) {
        if(storageType==StorageLocation.STORAGE_SD) {
          nasStorage.recordMode=storage.recordMode;
          nasStorage.mediaTriggers=storage.mediaTriggers;
        } else {
          sdStorage.recordMode=storage.recordMode;
          sdStorage.mediaTriggers=storage.mediaTriggers;
        }
        // With SHARED or EXCLUSIVE record modes the copy stays in place and only the alert is
        // shown; other modes go on to the redraw.
        if(camera.settings.capabilities.edgeRecordMode==EdgeRecordMode.SHARED) {
          showAlert(
            getResources().getString(
              StringResources.Edge_Storage_independent_record_mode_not_supported_title),
            getResources().getString(
              StringResources.Edge_Storage_independent_record_mode_not_supported_message),
            new View.OnClickListener() {
              public void onClick(View v) {
                refreshCameraFields(EdgeStorageFragment.this);
              }
            });
          return;
        } else if(camera.settings.capabilities.edgeRecordMode==EdgeRecordMode.EXCLUSIVE) {
          showAlert(
            getResources().getString(
              StringResources.Edge_Storage_independent_record_mode_not_supported_title),
            getResources().getString(
              StringResources.Edge_Storage_exculsive_record_mode_message),
            new View.OnClickListener() {
              public void onClick(View v) {
                refreshCameraFields(EdgeStorageFragment.this);
              }
            });
          return;
        }
      }
    } else {
      // Picking a NAS asks for confirmation, then mounts it through sendNasCommand, or switches to
      // it if one is already mounted. The rows are not redrawn here.
      if(tag.equalsIgnoreCase("NAS_CELL_TAG")) {
        for(final NasSettings nas:nasList) {
          if(nas.name.equalsIgnoreCase(selection)) {
            showConfirmAlert(getString(StringResources.Edge_Storage_mount_nas_device_title),
              getResources().getString(
                StringResources.Edge_Storage_mount_nas_device_description,nas.name),
              new OkDialog.ResultCallback() {
                @Override
                public void onResult(boolean success) {
                  if(success) {
                    sendNasCommand(nas);
                  }
                }
              });
            return;
          }
        }
      }
      return;
    }
    rebuildFieldViews();
  }
  @Override
  public void onStartActivity(Class klass,Bundle bundle) {
  }
  @Override
  public void onDimensionsChanged(int x,int y) {
  }
  @Override
  public Integer getMenuResId(StringSelectorActivity activity) {
    // Only the NAS row's selector gets the menu with the add-NAS item; selectedFieldTag must
    // already be set by a row click.
    return (selectedFieldTag.equals("NAS_CELL_TAG") ?
      Ids.add_nas_menu : Ids.simple_menu);
  }
  @Override
  public void inflateMenu(Context context,Resources resources,Menu menu) {
    AppUtils.setMenuItemIcon(context,resources,menu,
      ViewIds.action_add_nas,
      StringResources.APP_MENU_ADD_CAMERA_FA_ICON,
      StringResources.APP_MENU_ADD_CAMERA_IMAGE_NAME);
  }
  @Override
  public void onMenuItemSelected(StringSelectorActivity activity,int id) {
    if(id==ViewIds.action_add_nas) {
      showNasDialog(activity,new TaggedHintList());
    }
  }
  @Override
  public void onItemLongClicked(final StringSelectorActivity activity,String tag,int index,String selection) {
    if(tag.equalsIgnoreCase("NAS_CELL_TAG")) {
      for(final NasSettings nas:nasList) {
        if(nas.name.equalsIgnoreCase(selection)) {
          activity.showConfirmAlert(getResources().getString(
            StringResources.Edge_Storage_delete_nas_title),getResources().getString(
            StringResources.Edge_Storage_delete_nas_description,nas.name),
            new OkDialog.ResultCallback() {
            @Override
            public void onResult(boolean success) {
              if(success) {
                pendingSelector=activity;
                pendingSelector.updateStatus(true,null,null);
                nasToRemove=nas;
                if(selectedNas==null||!nasToRemove.hash.equalsIgnoreCase(selectedNas.hash)) {
                  sendRemoveNas(nasToRemove);
                } else {
                  sendStorageCommand(cameraHash,"nas","init","unmount_then_delete",selectedNas.hash,
                    selectedNas.name,0,true);
                }
              }
            }
          });
          break;
        }
      }
    }
  }
  /**
   * Sends a status command for the location after delay. With updateUI it runs only when the
   * location changes; it then switches storageType, redraws, and disables the action controls
   * until the reply enables them. With updateUI false, as in background polls, it always sends and
   * leaves the screen alone. STORAGE_NONE sends nothing.
   */
  public void selectStorage(StorageLocation storageType,boolean updateUI,int delay) {
    if(this.storageType!=storageType||!updateUI) {
      switch(storageType) {
      case STORAGE_SD:
        if(updateUI) {
          sdButton.setSelected(true);
          nasButton.setSelected(false);
        }
        sendStorageCommand(cameraHash,"sd","status",null,null,null,delay,true);
        break;
      case STORAGE_NAS:
        if(updateUI) {
          sdButton.setSelected(false);
          nasButton.setSelected(true);
        }
        sendStorageCommand(cameraHash,"nas","status",null,null,null,delay,true);
        break;
      default:
        break;
      }
      if(updateUI) {
        this.storageType=storageType;
        rebuildFieldViews();
        updateButtonVisibility();
        formatButton.setEnabled(false);
        recordingSwitch.setEnabled(false);
        nasTestButton.setEnabled(false);
        unmountButton.setEnabled(false);
      }
    }
  }
  /**
   * Sets visibility from the shown location's capability actions and leaves format, mount and the
   * switch disabled until a status reply. The SD and NAS buttons are removed from the layout when
   * their location is disabled or the actions are missing, and the test button appears only for
   * NAS.
   */
  public void updateButtonVisibility() {
    StorageActions actions;
    if(storageType==StorageLocation.STORAGE_SD) {
      actions=camera.settings.capabilities.sdActions;
    } else {
      actions=camera.settings.capabilities.nasActions;
    }
    nasTestButton.setVisibility(
      (actions!=null&&actions.tested&&storageType==StorageLocation.STORAGE_NAS ?
      View.VISIBLE : View.INVISIBLE));
    formatButton.setVisibility(
      actions!=null&&actions.formatted ? View.VISIBLE : View.INVISIBLE);
    formatButton.setEnabled(false);
    unmountButton.setVisibility(
      actions!=null&&actions.mounted ? View.VISIBLE : View.INVISIBLE);
    unmountButton.setEnabled(false);
    recordingSwitch.setEnabled(false);
    sdButton.setVisibility(
      actions!=null&&camera.settings.capabilities.sdEnabled ?
      View.VISIBLE : View.GONE);
    nasButton.setVisibility(
      actions!=null&&camera.settings.capabilities.nasEnabled ?
      View.VISIBLE : View.GONE);
  }
  /**
   * The button is enabled only while visible, and only with a connected, mounted, ready NAS that
   * has a selection; a hidden button keeps its previous enabled state.
   */
  public final void updateNasTestButton() {
    boolean tested=camera.settings.capabilities.nasActions.tested;
    nasTestButton.setVisibility(
      nasButton.isSelected()&&tested ? View.VISIBLE : View.INVISIBLE);
    if(nasTestButton.getVisibility()==View.VISIBLE) {
      nasTestButton.setEnabled(connected&&mounted&&selectedNas!=null&&
        isStorageReady(false));
    }
  }
  /**
   * STORAGE_NONE gives null.
   */
  public final String currentStorageKey() {
    String key=null;
    if(storageType==StorageLocation.STORAGE_SD) {
      key="sd";
    } else if(storageType==StorageLocation.STORAGE_NAS) {
      key="nas";
    }
    return key;
  }
  public final void sendStorageCommand(String cameraToken,String storageType,String category,String action,
    String subject,String name,int delay,boolean showLoading) {
    sendStorageRequest(cameraToken,storageType,category,action,subject,name,delay,showLoading,false);
  }
  /**
   * Before sending, creates the target location's config from the camera's stored event setting if
   * it has none, enabled by default; any key other than sd counts as NAS. The overlay is shown
   * only when requested and the model reports a pending operation. sendStorageCommand always
   * passes force as false.
   */
  public final void sendStorageRequest(String cameraToken,String storageType,String category,String action,
      String subject,String name,int delay,boolean showLoading,boolean force) {
    if(storageType.equals("sd")) {
      if(sdStorage==null) {
        sdStorage=new RecordingConfig(
          (String)camera.settings.values.get(StorageLocation.STORAGE_SD.eventFolder()),StorageLocation.STORAGE_SD);
        sdStorage.enabled=true;
      }
    } else {
      if(nasStorage==null) {
        nasStorage=new RecordingConfig(
          (String)camera.settings.values.get(StorageLocation.STORAGE_NAS.eventFolder()),StorageLocation.STORAGE_NAS);
        nasStorage.enabled=true;
      }
    }
    if(cameraModel!=null) {
      cameraModel.runEdgeStorageCommand(cameraToken,storageType,category,action,subject,force,name,delay);
      if(showLoading&&cameraModel.hasPendingEdgeStorageOp()) {
        AppUtils.INSTANCE.runOnMainThread(new LoadingRunnable(this));
      }
    }
  }
  /**
   * A mounted NAS is first unmounted with switchMountedNas and no hash, and the target is
   * remembered in pendingMountNas. The reply flips mounted in toggleMountAndRefresh, which calls
   * this again; with the NAS now unmounted, it sends mount with the target's hash and sets
   * pendingNas. The next status reply stores pendingNas's id as nas_id.
   */
  public void sendNasCommand(NasSettings nasToMount) {
    String commandDescription=mounted ? "switchMountedNas" : "mount";
    if(mounted) {
      sendStorageCommand(cameraHash,"nas","init",
        commandDescription,null,nasToMount.name,0,true);
      pendingMountNas=nasToMount;
      pendingNas=null;
    } else {
      sendStorageCommand(cameraHash,"nas","init",
        commandDescription,nasToMount.hash,nasToMount.name,0,true);
      pendingMountNas=null;
      pendingNas=nasToMount;
    }
  }
  /**
   * Sends remove_nas, forced, with the NAS as JSON; a null NAS sends nothing.
   */
  public final void sendRemoveNas(NasSettings nas) {
    if(nas!=null) {
      sendStorageRequest(cameraHash,currentStorageKey(),"remove_nas",null,nas.toJson().toString(),
        nas.name,0,true,true);
    }
  }
  @Override
  public void onError(CameraEditAction cameraEditAction,ResultCode serverCode, String error,HashMap<String,Object> serverResponse) {
    dismissLoading();
    EdgeStorageActivity activity=(EdgeStorageActivity)getActivity();
    if(activity!=null) {
      activity.hideLoading();
    }
    String title=getString(StringResources.EdgeStorage_Save_Failure_Title);
    String description=getString(StringResources.EdgeStorage_Save_Failure_Description);
    showAlertMessage(title,description);
    SessionManager.instance.syncManager.removeCallback(this);
  }
  @Override
  public void onItemLoaded(CameraEditAction cameraEditAction) {
    dismissLoading();
    EdgeStorageActivity activity=(EdgeStorageActivity)getActivity();
    if(activity!=null) {
      activity.hideLoading();
    }
    Camera2 uptodateCamera=cameraModel.findCameraByToken(cameraHash);
    if(uptodateCamera!=null) {
      QualityMode qualityMode=
        uptodateCamera.settings.capabilities.qualityMode;
      boolean supportsPerStorageQuality=qualityMode!=QualityMode.CLOUD_ONLY;
      if(nasStorage!=null&&nasStorage.isConfigured(supportsPerStorageQuality)) {
        String nasEvent=nasStorage.toJson().toString();
        if(nasEvent==null) {
          camera.settings.values.remove("nas_event");
        } else {
          camera.settings.values.put("nas_event",nasEvent);
        }
        cameraSettings.setSetting("nas_event",(Object)nasStorage.toJson().toString());
      }
      if(sdStorage!=null&&sdStorage.isConfigured(supportsPerStorageQuality)) {
        String sdEvent=sdStorage.toJson().toString();
        if(sdEvent==null) {
          camera.settings.values.remove("sd_event");
        } else {
          camera.settings.values.put("sd_event",sdEvent);
        }
        cameraSettings.setSetting("sd_event",(Object)sdStorage.toJson().toString());
      }
    }
    String title=getString(StringResources.EdgeStorage_Save_Success_Title);
    String description=getString(StringResources.EdgeStorage_Save_Success_Description);
    showAlertMessage(title,description);
    SessionManager.instance.syncManager.removeCallback(this);
  }
  @Override
  public void onEdgeStorageSuccess(ResultCode message,HashMap<String,Object> status,
      String action) {
    if(status!=null) {
      if(status.containsKey("switchMount")) {
        switchMountPending=true;
      } else if(status.containsKey("umountFinishedNowDelete")) {
        // The selected NAS is now unmounted, so the delete requested by unmount_then_delete is
        // sent.
        showAlertIfPresent(status,true);
        sendRemoveNas(selectedNas);
        return;
      } else if(status.containsKey("requireRefresh")) {
        // For mount and unmount, control falls through to toggleMountAndRefresh. Any other action
        // re-polls status with one retry, forced; a format reply shows no alert (formatStorage
        // showed one when it was sent).
        if(action==null||(!action.equals("mount")&&!action.equals("unmount"))) {
          if(action==null||!action.equals("format")) {
            showAlertIfPresent(status,true);
          }
          sendStorageRequest(cameraHash,currentStorageKey(),"status",null,null,null,1,true,true);
          return;
        }
      } else {
        showAlertIfPresent(status,true);
        // Did we see a status message
        if(currentStorage==StorageLocation.STORAGE_NONE) {
          // Status values are strings, and only a case-insensitive true counts, so a missing key
          // or any other text reads as false.
          mounted=status.containsKey("mounted")&&
            Boolean.parseBoolean((String)status.get("mounted"));
          connected=status.containsKey("connected")&&
            Boolean.parseBoolean((String)status.get("connected"));
          if(connected) {
            hideNoDeviceAlert();
          }
          // The activity is told whether any recorded location reports a connection.
          connectedByStorage.put(storageType,connected);
          notifyActivityStorageChanged();
          wasConnected=wasConnected||connected;
          formatting=status.containsKey("formatting")&&
            Boolean.parseBoolean((String)status.get("formatting"));
          needsFormatting=status.containsKey("needsFormatting")&&
            Boolean.parseBoolean((String)status.get("needsFormatting"));
          boolean configured=status.containsKey("configured")&&
            Boolean.parseBoolean((String)status.get("configured"));
          // A connected reply rebuilds the location's config from the stored camera settings,
          // which discards unsaved row edits for that location.
          if(connected) {
            if(storageType==StorageLocation.STORAGE_NAS) {
              nasStorage=new RecordingConfig((String)camera.settings.values.
                get(StorageLocation.STORAGE_NAS.eventFolder()),StorageLocation.STORAGE_NAS);
            } else {
              sdStorage=new RecordingConfig((String)camera.settings.values.
                get(StorageLocation.STORAGE_SD.eventFolder()),StorageLocation.STORAGE_SD);
            }
          }
          applyStatusMap(status);
          // After a NAS mount, the pending NAS id is stored as nas_id, and an unmounted NAS clears
          // it. The NAS list is then refreshed, and onNasListUpdate picks the selected NAS from
          // nas_id.
          if(storageType==StorageLocation.STORAGE_NAS&&userModel!=null) {
            if(pendingNas!=null) {
              String nasId=pendingNas.id;
              if(nasId==null) {
                camera.settings.values.remove("nas_id");
              } else {
                camera.settings.values.put("nas_id",nasId);
              }
              cameraSettings.setSetting("nas_id",(Object)pendingNas.id);
              pendingNas=null;
            } else if(!mounted) {
              camera.settings.values.remove("nas_id");
              cameraSettings.setSetting("nas_id",(Object)null);
            }
            if(userModel!=null) {
              userModel.addNasListener(this);
              userModel.refreshNasList();
            }
          }
          // The action controls need a mounted disk with no format running. The mount button only
          // needs a config and no format running.
          if(isStorageReady(true)) {
            formatButton.setEnabled(true);
            recordingSwitch.setEnabled(true);
            nasTestButton.setEnabled(true);
          } else {
            formatButton.setEnabled(false);
            recordingSwitch.setEnabled(false);
            nasTestButton.setEnabled(false);
          }
          if(isStorageReady(false)) {
            unmountButton.setEnabled(true);
          } else {
            unmountButton.setEnabled(false);
          }
          rebuildFieldViews();
          // For a location that never connected: with no diskType the screen is left. A non-SD
          // disk shows the reply's alert and leaves on OK. A missing SD card moves to NAS when the
          // camera has NAS; otherwise it sets wasConnected and shows the no-device alert.
          if(!connected) {
            if(!wasConnected) {
              if(!status.containsKey("diskType")) {
                getActivity().onBackPressed();
              } else {
                if(!((String) status.get("diskType")).equals("SD_CARD")) {
                  dismissLoading();
                  if (status.containsKey("alert_Title")) {
                    String title = (String) status.get("alert_Title");
                    String description = (String) status.get("alert_Description");
                    showConfirmAlert(title, description, new OkDialog.ResultCallback() {
                      @Override
                      public void onResult(boolean success) {
                        if (success) {
                          getActivity().onBackPressed();
                        }
                      }
                    });
                  }
                } else {
                  if(camera.getCapabilities().nasEnabled) {
                    sdButton.setEnabled(false);
                    selectStorage(StorageLocation.STORAGE_NAS,true,0);
                  } else {
                    wasConnected=true;
                    showNoDeviceAlert();
                  }
                }
              }
            } else {
              if(!connected) {
                showNoDeviceAlert();
              }
            }
          }
          dismissLoading();
        } else {
          // Background poll reply: only the connection is recorded, and then the next queued
          // location is polled.
          connected=status.containsKey("connected")&&
            Boolean.parseBoolean((String)status.get("connected"));
          connectedByStorage.put(currentStorage,connected);
          notifyActivityStorageChanged();
          advanceStorageQueue();
        }
        return;
      }
      toggleMountAndRefresh(status);
    }
  }
  /**
   * Assumes the mount command succeeded, so it flips mounted and clears the selected NAS. A
   * pending switch target is mounted next. Otherwise an unmounted NAS forgets nas_id, and status
   * is polled again after 5000 ms.
   */
  public void toggleMountAndRefresh(HashMap<String,Object> status) {
    showAlertIfPresent(status,false);
    mounted=!mounted;
    selectedNas=null;
    if(pendingMountNas!=null) {
      sendNasCommand(pendingMountNas);
    } else {
      if(storageType==StorageLocation.STORAGE_NAS&&!mounted) {
        camera.settings.values.remove("nas_id");
        cameraSettings.setSetting("nas_id",(Object)null);
        selectedNas=null;
      }
      AppUtils.INSTANCE.runOnMainThreadDelayed(new Callback() {
        @Override
        public void run() {
          sendStorageCommand(cameraHash,currentStorageKey(),"status",null,null,null,1,true);
        }
      },5000);
    }
  }
  /**
   * Shown while the screen is in front (one a status read behind the NAS list showed would stay
   * over it when it closes), in place of one still showing; a status that finds storage takes it
   * away (hideNoDeviceAlert).
   */
  public void showNoDeviceAlert() {
    dismissLoading();
    if(isResumed()) {
      hideNoDeviceAlert();
      noDeviceDialog=OkDialog.showOkDialog((BaseActivity)getActivity(),getString(StringResources.Edge_Storage_no_device_title),
        getString(StringResources.Edge_Storage_no_device_description),
        new View.OnClickListener() {
        public void onClick(View view) {
        }
      });
    }
  }
  public void hideNoDeviceAlert() {
    if(noDeviceDialog!=null) {
      // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
      // state.
      noDeviceDialog.dialogController.dismissAllowingStateLoss();
      noDeviceDialog=null;
    }
  }
  /**
   * Takes the next queued location into currentStorage and polls it without changing the screen;
   * its reply calls this method again. When the queue is empty, currentStorage becomes
   * STORAGE_NONE, so the next reply counts as a full status. The shown location is then polled
   * unless another operation is pending or no location is chosen. storageQueue must already exist.
   */
  public void advanceStorageQueue() {
    if(!storageQueue.isEmpty()) {
      currentStorage=storageQueue.remove();
    } else {
      currentStorage=StorageLocation.STORAGE_NONE;
    }
    // if we still have items to read
    if(currentStorage!=StorageLocation.STORAGE_NONE) {
      selectStorage(currentStorage,false,0);
    } else {
      // If there is no operation to process and we have a valid storage location
      if(!cameraModel.hasPendingEdgeStorageOp()&&
        storageType!=StorageLocation.STORAGE_NONE) {
        diskStatusLabel.setText(String.format(getResources().getString(
          StringResources.Edge_Storage_disk_status_processing)));
        selectStorage(storageType,false,0);
      }
    }
  }
  /**
   * The status text takes the first that applies: no disk, unmounted, formatting, needs
   * formatting, ready. For example, connected, mounted, formatting and needsFormatting all true
   * reads formatting.
   */
  public final void applyStatusMap(HashMap<String,Object> status) {
    String statusString;
    if(!connected) {
      statusString=getResources().getString(
        StringResources.Edge_Storage_no_disk);
    } else if(!mounted) {
      statusString=getResources().getString(StringResources.Edge_Storage_unmounted);
    } else if(formatting) {
      statusString=getResources().getString(StringResources.Edge_Storage_formatting);
    } else if(needsFormatting) {
      statusString=getResources().getString(StringResources.Edge_Storage_needs_formatting);
    } else {
      statusString=getResources().getString(StringResources.Edge_Storage_ready);
    }
    String status1=String.format(getResources().getString(StringResources.Edge_Storage_disk_status_format),statusString);
    diskStatusLabel.setText(status1);
    updateDiskUsage(status);
    StorageActions actions;
    if(storageType==StorageLocation.STORAGE_SD) {
      actions=camera.settings.capabilities.sdActions;
    } else {
      actions=camera.settings.capabilities.nasActions;
    }
    boolean formattedCap=actions.formatted;
    if(supportedFileSystems==null) {
      supportedFileSystems=new ArrayList<String>();
    }
    if(status!=null) {
      // A status without the supported file systems sets the list to null. The format button then
      // formats with no file system argument.
      supportedFileSystems=(ArrayList<String>)(status.get(getString(StringResources.json_field_edge_storage_supported_file_systems)));
    }
    formatButton.setVisibility(formattedCap ? View.VISIBLE : View.INVISIBLE);
    // The mount state decides the format button first; isStorageReady below then overrides it and
    // also checks formatting.
    if(mounted) {
      formatButton.setEnabled(true);
    } else {
      formatButton.setEnabled(false);
    }
    updateNasTestButton();
    if(unmountButton!=null) {
      String title=mounted ? "Unmount" : "Mount";
      unmountButton.setText(title);
    }
    actions=null;
    if(storageType==StorageLocation.STORAGE_SD) {
      actions=camera.settings.capabilities.sdActions;
    } else {
      actions=camera.settings.capabilities.nasActions;
    }
    boolean mountCap=actions.mounted;
    unmountButton.setVisibility(mountCap ? View.VISIBLE : View.INVISIBLE);
    if(isStorageReady(true)) {
      formatButton.setEnabled(true);
      recordingSwitch.setEnabled(true);
      nasTestButton.setEnabled(true);
    } else {
      formatButton.setEnabled(false);
      recordingSwitch.setEnabled(false);
      nasTestButton.setEnabled(false);
    }
    if(isStorageReady(false)) {
      unmountButton.setEnabled(true);
    } else {
      unmountButton.setEnabled(false);
    }
  }
  /**
   * Acts only when no storage operation is pending. On the main thread it hides the blocking
   * progress with the complete label, clears the activity's loading and tells it whether any
   * polled location is connected. While an operation is pending the overlay stays.
   */
  public void dismissLoading() {
    if(!cameraModel.hasPendingEdgeStorageOp()) {
      AppUtils.INSTANCE.runOnMainThread(new Callback() {
        @Override
        public void run() {
          String status=getString(StringResources.label_complete);
          hideBlockingProgress(status,null,true);
          EdgeStorageActivity activity=(EdgeStorageActivity)getActivity();
          activity.clearLoading();
          activity.setStorageState(true,connectedByStorage.containsValue(Boolean.TRUE));
        }
      });
    }
  }
  @Override
  public void onNasListUpdate(NasList nasList) {
    if(userModel!=null) {
      userModel.removeNasListener(this);
    }
    this.nasList=nasList;
    selectedNas=null;
    String id=(String)camera.settings.values.get("nas_id");
    for(NasSettings nas:nasList) {
      if(nas.id.equalsIgnoreCase(id)) {
        selectedNas=nas;
        updateNasTestButton();
        break;
      }
    }
    if(pendingSelector!=null) {
      if(nasToAdd!=null) {
        pendingSelector.addItem(nasToAdd.name);
        pendingSelector.updateStatus(false,"Nas",
          "Successfully added Device : "+nasToAdd.name);
        nasToAdd=null;
      }else if(nasToRemove!=null) {
        pendingSelector.removeItem(nasToRemove.name);
        pendingSelector.updateStatus(false,"Nas",
          "Successfully removed Device : "+nasToRemove.name);
        nasToRemove=null;
      }
    }
    pendingSelector=null;
    rebuildFieldViews();
  }
  @Override
  public void onEdgeStorageFailure(ResultCode message,HashMap<String,Object> status,
    String action) {
    if(pendingSelector!=null) {
      String title=getResources().getString(
        StringResources.Edge_Storage_operation_failed_title);
      String description=getResources().getString(
        StringResources.Edge_Storage_operation_failed_message);
      if (status.containsKey("alert_Title")){
        title = (String) status.get("alert_Title");
        description = (String) status.get("alert_Description");
      }
      if(nasToAdd!=null) {
        pendingSelector.updateStatus(false,title,description);
        nasToAdd=null;
      }else if(nasToRemove!=null) {
        pendingSelector.updateStatus(false,title,description);
        nasToRemove=null;
      }
      pendingSelector=null;
    } else {
      pendingNas=null;
      if(action!=null) {
        if(action.equals("status")) {
          currentStorage=StorageLocation.STORAGE_NONE;
          storageQueue.clear();
          connectedByStorage.clear();
          notifyActivityStorageChanged();
          sdStorage=null;
          nasStorage=null;
          diskStatusLabel.setText(String.format(
            getResources().getString(StringResources.Edge_Storage_disk_status_format),
            getString(StringResources.Edge_Storage_not_connected)));
          showAlertIfPresent(status,true);
        } else if(!action.equals("format")) {
          diskStatusLabel.setText(String.format(
            getResources().getString(StringResources.Edge_Storage_disk_status_format),
            getString(StringResources.Edge_Storage_not_connected)));
          showAlertIfPresent(status,true);
        }
      } else {
        diskStatusLabel.setText(String.format(
          getResources().getString(StringResources.Edge_Storage_disk_status_format),
          getString(StringResources.Edge_Storage_not_connected)));
        showAlertIfPresent(status,true);
      }
      rebuildFieldViews();
    }
  }
  /**
   * Shows the reply's alert_Title and alert_Description if present, except when connected is the
   * string false and no switch mount has been seen. dismissLoading runs only when an alert is
   * actually shown.
   */
  public void showAlertIfPresent(HashMap<String,Object> status,boolean dismissLoading) {
    if(status.containsKey("alert_Title")) {
      String title=(String)status.get("alert_Title");
      String description=(String)status.get("alert_Description");
      boolean failure=!switchMountPending&&status.containsKey("connected")&&
        status.get("connected").equals("false");
      if(!failure) {
        if(dismissLoading) {
          dismissLoading();
        }
        showAlert(title,description,new View.OnClickListener() {
          public void onClick(View view) {
          }
        });
      }
    }
  }
  @Override
  public void onDataReady(CameraEditAction cameraEditAction,HashMap<String,Object> data) {
  }
  @Override
  public void onActionStarted(CameraEditAction cameraEditAction, String message) {
  }
  @Override
  public void onFieldClicked(CameraEditAction cameraEditAction, String id) {
  }
  @Override
  public void onSettingsChanged(CameraEditAction cameraEditAction, HashMap<String, Object> values) {
  }
  @Override
  public void onActionsReady(CameraEditAction cameraEditAction, ArrayList<String> actions,HashMap<String,Object> metadata) {
  }
  @Override
  public void onTestFailed(CameraEditAction cameraEditAction, HashMap<String,Object> errors) {
  }
  /**
   * Sends format with the chosen file system, or null, as both subject and name, without the
   * loading overlay, and shows the success message at once. Setting formatting disables the
   * controls through isStorageReady. Connectivity is forgotten, and applyStatusMap(null) zeroes
   * usage and shows formatting for a connected, mounted disk until a new status arrives.
   */
  public void formatStorage(String fs) {
    AppLogger.log(getContext(),TAG,"selected Format: "+fs);
    if(cameraModel != null && this.cameraHash != null) {
      sendStorageCommand(this.cameraHash,currentStorageKey(),"init","format",fs,fs,0,false);
      this.showAlertMessage(getString(StringResources.EdgeStorage_Format_Success_Title),
          getString(StringResources.EdgeStorage_Format_Success_Description));
      formatting=true;
      connectedByStorage.clear();
      applyStatusMap((HashMap<String,Object>)null);
      notifyActivityStorageChanged();
    }
  }
  @Override
  public void onErrorMessage(CameraEditAction cameraEditAction,String errorMessage) {
  }
  @Override
  public void onBusyChanged(boolean isBusy,String message) {
  }
  /**
   * The parameter shadows the mounted field. Ready means the shown location has a config (always
   * true for STORAGE_NONE) and no format is running; passing true also requires the mounted field.
   * For example, an unmounted SD with a config gives true for false and false for true, so mount
   * is enabled but format is not.
   */
  public boolean isStorageReady(boolean mounted) {
    boolean ready=false;
    boolean hasDevice=storageType==StorageLocation.STORAGE_SD ?
      sdStorage!=null :
        !(storageType==StorageLocation.STORAGE_NAS&&nasStorage==null);
    if(hasDevice&&!formatting) {
      ready=true;
    }
    if(ready&&mounted) {
      ready=this.mounted;
    }
    return ready;
  }
  /**
   * Tells the activity, if attached, whether any location in connectedByStorage is connected; SD
   * false and NAS true gives true.
   */
  public void notifyActivityStorageChanged() {
    EdgeStorageActivity activity=(EdgeStorageActivity)getActivity();
    if(activity!=null) {
      activity.setStorageState(null,connectedByStorage.containsValue(Boolean.TRUE));
    }
  }
  /**
   * Shows the loading overlay when asked or while an operation is pending; it never hides the
   * overlay, which is dismissLoading's job.
   */
  public void setLoading(boolean isLoading) {
    if(isLoading||cameraModel.hasPendingEdgeStorageOp()) {
      AppUtils.INSTANCE.runOnMainThread(new LoadingRunnable(this));
    }
  }
  /**
   * Byte counts arrive as strings and are divided by 1024^3, and missing keys count as 0. Values
   * are clamped: capacity is at least 0, and used and free lie between 0 and capacity. For
   * example, 8589934592 used of 34359738368 bytes gives 8.0 of 32.0 GB, 25 percent, and progress
   * 25 on a bar with max 100.
   */
  public final void updateDiskUsage(HashMap<String,Object> status) {
    if(!mounted || status == null) {
      usedGb=0.0;
      freeGb=0.0;
      capacityGb=0.0;
    } else {
      usedGb=status.get("usedBytes")==null ? 0.0 :
        Double.valueOf((String)status.get("usedBytes"))/(1024*1024*1024.0);
      freeGb=status.get("freeBytes")==null ? 0.0 :
        Double.valueOf((String)status.get("freeBytes"))/(1024*1024*1024.0);
      capacityGb=status.get("capacityBytes")==null ? 0.0 :
        Double.valueOf((String)status.get("capacityBytes"))/(1024*1024*1024.0);
    }
    capacityGb=Math.max(capacityGb,0.0);
    usedGb=Math.min(capacityGb,Math.max(usedGb,0.0));
    freeGb=Math.min(capacityGb,Math.max(freeGb,0.0));
    double percentUsed=capacityGb>0.0 ? usedGb/capacityGb : 0.0;
    //Update Label for disk usage details
    if(redundantUsageLabel!=null) {
      redundantUsageLabel.setText(String.format(getResources().getString(
        StringResources.Edge_Storage_available_disk_space),(float)freeGb,(float)capacityGb));
    }
    //Update ProgressBar for disk usage details
    if(redundantProgressBar!=null) {
      // The cast truncates: 0.157 on a bar with max 100 gives 15.
      int value=(int)(percentUsed*redundantProgressBar.getMax());
      redundantProgressBar.setProgress(value);
    }
  }
  /**
   * Used by alert buttons to redraw the rows after a refused or mirrored change.
   */
  public static void refreshCameraFields(EdgeStorageFragment thisFragment) {
    thisFragment.rebuildFieldViews();
  }
  /**
   * Called by NasDialogDismissListener once the NAS form closes.
   */
  public static void saveNasSettingsFor(EdgeStorageFragment thisFragment,
      StringSelectorActivity activity,TaggedHintList fields) {
    thisFragment.saveNasSettings(activity,fields);
  }
}
