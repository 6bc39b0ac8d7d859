/*
 * Drives a camera Wi-Fi settings screen: it fills SSID, password and encryption fields, lists
 * nearby networks and validates edits before handing them to a subclass to save. onCreate binds
 * the shared CameraModel through loadModel, and onResume registers this fragment as the model's
 * wireless listener and asks for the current settings once. onWirelessStatus and onWirelessUpdate
 * then fill the form and the network list. startWifiScan can instead scan from the phone: a
 * broadcast receiver turns WifiManager results into WifiNetwork entries and hands them to
 * setNetworks. saveIfDirty runs validateSettings, and its SaveResultListener calls the subclass's
 * saveSettings.
 */
package app.camera.wifi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotor.android.controller.activity.StringSelectorActivity;

import app.base.BaseActivity;
import app.base.BaseSelectorFragment;
import app.camera.add.CameraModel;
import app.camera.grid.gesture.NetworkListAdapter;
import app.camera.session.SessionManager;
import app.camera.session.UserAccessLevel;
import app.camera.session.WifiEncryption;
import app.dialog.OkDialog;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.log.Logger;
import app.net.ResultCode;
import app.ref.AppUtils;
import app.util.text.StringUtils;
import app.wifi.WifiNetwork;
import app.wifi.WifiNetworkList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public abstract class BaseWifiSettingsFragment extends BaseSelectorFragment implements CameraModel.WirelessListener
{
	/**
	 * Shared device model taken from SessionManager in loadModel; while it is null, onResume stops
	 * right after super.onResume.
	 */
	public CameraModel model = null;

	/**
	 * Result of loadModel in onCreate; when false, onCreateView returns no view.
	 */
	public boolean modelLoaded = false;
	/**
	 * Set by the first onWirelessStatus, even a failed one, so onResume does not request the
	 * settings again.
	 */
	public boolean retrieved = false;
	/**
	 * Set by TextChangeWatcher on any change to either field, including setText calls made after
	 * the watcher is attached; cleared by saveIfDirty.
	 */
	public boolean dirty = false;

	public EditText ssidField = null;
	public EditText passwordField = null;
	public TextView encryptTypeLabel = null;
	public Button scanButton = null;
	/**
	 * Backs networkAdapter and is changed in place with clear and addAll, so the adapter keeps the
	 * same list; list clicks index into it.
	 */
	public WifiNetworkList networks = new WifiNetworkList();
	public RelativeLayout noScanLayout = null;
	public ListView networkListView = null;
	public NetworkListAdapter networkAdapter = null;

	/**
	 * Cached form values that outlive the view (the instance is retained) and refill the fields in
	 * onCreateView; SaveResultListener reads them when saving.
	 */
	public String ssid = null;
	public WifiEncryption securityType = null;
	/**
	 * Index into AppUtils.getEncryptionOptions for the current camera model, kept within that
	 * array's bounds.
	 */
	public int encryptIndex = 0;
	public String password = null;

	public WifiManager wifiManager = null;

	/**
	 * Set just before the location permission request; onRequestPermissionsResult measures the
	 * time since it.
	 */
	public Date permissionRequestTime = null;

	private BroadcastReceiver scanReceiver = null;

	/**
	 * Stops model callbacks while paused and, if the user edited, copies the raw (untrimmed) field
	 * text into ssid and password so a rebuilt view shows it again.
	 */
	@Override
	public void onPause()
	{
		Logger.log(requireActivity(), getLogTag(), "onPause");

		super.onPause();

		if (model != null)
		{
			model.RemoveWirelessListener(this);
		}

		if (dirty)
		{
			ssid = ssidField.getText().toString();
			password = passwordField.getText().toString();
		}

		hideBlockingProgress(null, null, false);
	}

	/**
	 * Cancels any pending scan and set operations on the model before possibly requesting
	 * settings; the request is skipped while the model is already waiting.
	 */
	@Override
	public void onResume()
	{
		Logger.log(requireActivity(), getLogTag(), "onResume");

		super.onResume();

		if (model == null)
		{
			return;
		}

		model.AddWirelessListener(this);

		model.cancelScanWireless();
		model.cancelSetWireless();

		if (!retrieved && !model.waiting)
		{
			retrieveSettings();
		}
	}

	public static void showErrorAlert(BaseWifiSettingsFragment fragment, String title, String message)
	{
		OkDialog.showOkDialog((BaseActivity) fragment.requireActivity(), title, message, null);
	}

	public static void showMessageAlert(BaseWifiSettingsFragment fragment, String title, String message)
	{
		OkDialog.showOkDialog((BaseActivity) fragment.requireActivity(), title, message, null);
	}

	public void showBlockingMessage(String title, String message)
	{
		OkDialog.showOkDialog((BaseActivity) requireActivity(), title, message, null);
	}

	/**
	 * Puts the phone's current Wi-Fi SSID into the field, or the placeholder hint if there is
	 * none. wifiManager is set only by startWifiScan, so the scan and its blocking progress run
	 * only after that; setNetworks hides the progress when results arrive.
	 */
	public final void refreshSettings()
	{
		// Refresh our local SSID.
		if(ssidField != null)
		{
			ssid = AppUtils.INSTANCE.getWifiSsid(getContext());
			if(ssid != null)
			{
				ssidField.setText(ssid);
			}
			else
			{
				ssidField.setHint(getResources().getString(StringResources.label_camera_wireless_ssid_placeholder));
			}
		}

		if(wifiManager != null)
		{
			showBlockingProgress(getResources().getString(StringResources.label_camera_wireless_scanning), null, true);
			wifiManager.startScan();
		}
	}

	/**
	 * Clears dirty before validating, so after a failed check a second call does nothing until the
	 * user edits again. The trimmed values are stored in ssid and password, where
	 * SaveResultListener reads them.
	 */
	public void saveIfDirty()
	{
		if (dirty)
		{
			dirty = false;

			ssid = ssidField.getText().toString().trim();
			password = passwordField.getText().toString().trim();

			validateSettings(ssid, password, securityType, new SaveResultListener(this));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Logger.log(requireActivity(), getLogTag(), "onCreate");

		// Keeps the fragment instance, and with it the cached form values, across activity
		// re-creation.
		setRetainInstance(true);

		// The model is loaded before super.onCreate runs.
		modelLoaded = loadModel(savedInstanceState);

		super.onCreate(savedInstanceState);
	}

	/**
	 * Fails when either the SessionManager instance or its devices model is null; subclasses add
	 * their own checks on top.
	 */
	public boolean loadModel(Bundle savedInstanceState)
	{
		SessionManager sessionManager = SessionManager.getInstance();
		if (sessionManager != null)
		{
			model = sessionManager.devices;

			if (model == null)
			{
				return false;
			}
		}
		else
		{
			Logger.log(requireActivity(), getLogTag(), "Null model");
			return false;
		}

		return true;
	}

	public abstract void retrieveSettings();

	public abstract void saveSettings(String ssid, String password, WifiEncryption encryptType);

	public void startWifiScan()
	{
		// With no network connection, the scan failure is reported at once and no receiver is
		// registered.
		boolean networkConnected = AppUtils.INSTANCE.isNetworkConnected(requireActivity());

		if(!networkConnected)
		{
			hideBlockingProgress(getString(StringResources.spinner_text_failure), null, true);

			showBlockingMessage(getResources().getString(StringResources.label_wifi_required_for_udp_scan_title),
								getResources().getString(StringResources.label_wifi_required_for_udp_scan_message));
		}
		else {
			final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					String TAG = "TAG";

					if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
						List<ScanResult> results = wifiManager.getScanResults();

						WifiNetworkList networks = new WifiNetworkList();

						for (ScanResult result : results) {
							String capabilities = result.capabilities;

							// Splits the capabilities string on square brackets, so
							// "[WPA2-PSK-CCMP][ESS]" gives "", "WPA2-PSK-CCMP", "", "ESS", and
							// index 1 is the first bracketed group. A string with no bracket
							// yields a one-element array and is kept whole.
							String[] split = capabilities.split(("[\\[\\]]"));
							capabilities = split.length > 1 ? split[1] : capabilities;

							// Convert from device util values to human readable value
							capabilities = capabilities.replace("CCMP", "AES");
							capabilities = capabilities.replace("+", "-");

							// Results whose text does not map to a WifiEncryption are dropped from
							// the list.
							WifiEncryption enc = WifiEncryption.fromDisplayName(capabilities);
							if (enc != null) {
								// Signal is 2 × (dBm + 100), clamped to 0–100: −70 dBm gives 60,
								// −40 gives 120 and is capped at 100, −110 gives −20 and is raised
								// to 0.
								WifiNetwork network = new WifiNetwork(result.SSID, enc, Math.min(Math.max(2 * (result.level + 100), 0), 100));// convert dBM to percent
								networks.add(network);
							}
						}

						//add scan result to list view
						setNetworks(networks);

						Logger.log(getContext(), TAG, StringUtils.newBuilder("Scan results").append(results.toString()).toString());
					}

				}
			};

			// Assigning this makes refreshSettings start a phone-side scan.
			wifiManager =  (WifiManager)getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);	//get system service in fragment

			// A new receiver is registered on every call; the one from an earlier scan is
			// unregistered first, and the current one is unregistered when the view is destroyed.
			if (scanReceiver != null)
			{
				requireActivity().unregisterReceiver(scanReceiver);
			}
			scanReceiver = broadcastReceiver;
			requireActivity().registerReceiver(broadcastReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

			// On API 23 and later, without coarse location the scan waits for the permission reply
			// (request code 1), and onRequestPermissionsResult then calls refreshSettings;
			// otherwise the scan starts immediately.
			boolean refresh = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (requireActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
						PackageManager.PERMISSION_GRANTED) {
					permissionRequestTime = new Date();
					String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
					requestPermissions(permissions, 1);
					refresh = true;
				}
			}

			if (!refresh) {
				refreshSettings();
			}
		}
	}


	@Override
	public void onDestroyView()
	{
		// Clearing the field stops a later startWifiScan from unregistering the same receiver a
		// second time.
		if (scanReceiver != null)
		{
			requireActivity().unregisterReceiver(scanReceiver);
			scanReceiver = null;
		}

		super.onDestroyView();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger.log(requireActivity(), getLogTag(), "onCreateView");

		// A null view leaves the screen empty when the model failed to load or the user lacks
		// OPERATOR access.
		if (!modelLoaded || !SessionManager.getInstance().user.getUser().hasUserAccess(UserAccessLevel.OPERATOR))
		{
			// If access is revoked, hide our contents.
			return null;
		}

		View result = inflater.inflate(getLayoutId(), container, false);
		View wifiListLayout = null;

		// The layout has one of two shapes: a no-scan container that holds the header alone, or a
		// list view that takes the header as its header row and gets an adapter over networks.
		noScanLayout = (RelativeLayout)result.findViewById(ViewIds.wireless_network_list_no_scan);

		if(noScanLayout != null)
		{
			wifiListLayout = inflater.inflate(getHeaderLayoutId(), noScanLayout, false);
			noScanLayout.addView(wifiListLayout);
		}
		else
		{
			networkListView = (ListView)result.findViewById(ViewIds.wireless_network_list);
			wifiListLayout = inflater.inflate(getHeaderLayoutId(), networkListView, false);
			networkListView.addHeaderView(wifiListLayout);

			networkAdapter = new NetworkListAdapter(requireActivity(), LayoutIds.network_list_item, networks, getCameraModel());
			networkListView.setAdapter(networkAdapter);

			networkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

					//header view at position 0
					WifiNetwork mWifiNetwork = networks.get(i - 1);

					applyNetwork((mWifiNetwork));
					// Scrolls back to the header so the filled-in fields are visible.
					networkListView.smoothScrollToPosition(0);
				}

			});
		}

		// One watcher serves both fields. Text restored from the cache is set before the watcher
		// is attached, so restoring does not mark the form dirty.
		TextChangeWatcher changeWatcher = new TextChangeWatcher();

		ssidField = wifiListLayout.findViewById(ViewIds.wireless_settings_ssid);
		ssidField.clearComposingText();
		ssidField.setHint(getResources().getString(StringResources.label_camera_wireless_ssid_placeholder));
		if (ssid != null)
		{
			ssidField.setText(ssid);
		}
		ssidField.addTextChangedListener(changeWatcher);
		// On Done without shift, the field text is passed to the subclass through
		// onSettingsEdited; both paths return false, so the action is not consumed.
		ssidField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) &&
						(event == null || !event.isShiftPressed())) {

					ssid = ssidField.getText().toString();
					password = passwordField.getText().toString();

					onSettingsEdited(ssid, password, securityType);

					return false;
				}
				return false;
			}
		});

		encryptTypeLabel = wifiListLayout.findViewById(ViewIds.wireless_settings_encrypt_type_selected_label);

		// Grab the encryption option strings from the cameramodel
		final String[] encryptionOptions = AppUtils.INSTANCE.getEncryptionOptions(getCameraModel());
		// With no cached type, the first encryption option for the camera model is the default.
		if(securityType == null)
		{
			securityType = WifiEncryption.fromDisplayName(encryptionOptions[0]);
		}
		encryptIndex = AppUtils.INSTANCE.findEncryptionIndex(getCameraModel(), securityType.name());
		// An index past the end falls to the last option; with 3 options, an index of 5 becomes 2.
		if (encryptIndex >= encryptionOptions.length)
		{
			// Fall back to the last option
			encryptIndex = encryptionOptions.length-1;
		}

		encryptTypeLabel.setText(encryptionOptions[encryptIndex]);
		final View encryptLayout = wifiListLayout.findViewById(ViewIds.wireless_settings_encrypt_type_layout);
		// The click listener is attached in a posted Runnable, a later pass of the view's message
		// queue, not right away. The picker reloads the options on each click and opens at
		// encryptIndex with request code 1.
		encryptLayout.post(new Runnable()
		{
			@Override
			public void run() {
				encryptLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						ArrayList<String> encryptionOptionsList = new ArrayList<String>(Arrays.asList(AppUtils.INSTANCE.getEncryptionOptions(getCameraModel())));
						startSecurityPicker(encryptionOptionsList, encryptIndex,
								getResources().getString(StringResources.label_camera_wireless_encryption),
								1);
					}
				});
			}});

		passwordField = (EditText) wifiListLayout.findViewById(ViewIds.wireless_settings_ssid_password);
		passwordField.clearComposingText();
		passwordField.setHint(getResources().getString(StringResources.label_camera_wireless_ssid_password_placeholder));
		if (password != null)
		{
			passwordField.setText(password);
		}

		passwordField.addTextChangedListener(changeWatcher);
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) &&
						(event == null || !event.isShiftPressed())) {

					ssid = ssidField.getText().toString();
					password = passwordField.getText().toString();

					onSettingsEdited(ssid, password, securityType);

					return false;
				}
				return false;
			}
		});

		// The scan button is optional in the header layout.
		scanButton = wifiListLayout.findViewById(ViewIds.wireless_network_scan_button);

		if(scanButton != null) {
			scanButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startWifiScan();
				}
			});
		}

		return result;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		boolean permissionGranted = true;

		if(grantResults.length > 0)
		{
			if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				switch (requestCode)
				{
					case 1: // wifi scan
						refreshSettings();
						return;
				}

			} else
			{
				permissionGranted = false;
			}
		}
		else
		{
			permissionGranted = false;
		}

		if(!permissionGranted)
		{
			// compare the time between the permission request and the callback
			// if the user selected 'never ask again' the callback will occur almost immediately (< 500ms)
			// if the user denied the permission the time between the request and callback should be longer (>500ms)
			Date callbackTime = new Date();
			// The delta is measured from the time stored by startWifiScan; 120 ms leads to the
			// settings prompt, 2000 ms to the error message.
			long delta = callbackTime.getTime() - permissionRequestTime.getTime();
			boolean userSelectedNeverAskAgain = (delta < 500);

			if (userSelectedNeverAskAgain)
			{
				String title = SessionManager.getInstance().getContext().getString(StringResources.permission_title);
				String message = SessionManager.getInstance().getContext().getString(StringResources.permission_description_source_location);

				showConfirmAlert(title, message, new OkDialog.ResultCallback() {
					@Override
					public void onResult(boolean ok) {
						if(ok)
						{
							openAppSettings();
						}
					}
				});
				return;
			}

			// Show error dialog
			final String title = SessionManager.getInstance().getContext().getString(StringResources.permission_title);
			final String message = SessionManager.getInstance().getContext().getString(StringResources.source_location_error_permission_issue);

			// The error alert is posted to the main thread.
			AppUtils.INSTANCE.runOnMainThread(new AppUtils.Callback() {
				@Override
				public void run() {
					showMessageAlert(BaseWifiSettingsFragment.this, title, message);
				}
			});
		}
	}

	/**
	 * Reads the first selected index from the selector's extras and ignores out-of-range indexes.
	 * It updates the label and securityType, then passes the cached ssid and password, not the
	 * field text, to onSettingsEdited.
	 */
	public void onSelectorResult(Intent result)
	{
		Bundle extras = result.getExtras();

		if (extras != null)
		{
			ArrayList<Integer> selectedList = extras.getIntegerArrayList(getResources().getString(StringResources.key_string_selector_selected_list_response));
			if (selectedList != null && selectedList.size() > 0)
			{
				encryptIndex = selectedList.get(0);
				String[] encryptionOptions = AppUtils.INSTANCE.getEncryptionOptions(getCameraModel());
				if (encryptIndex < encryptionOptions.length)
				{
					encryptTypeLabel.setText(encryptionOptions[encryptIndex]);
					securityType = WifiEncryption.fromDisplayName(encryptionOptions[encryptIndex]);

					onSettingsEdited(ssid, password, securityType);
				}
			}
		}
	}

	public abstract void onSettingsEdited(String ssid, String password, WifiEncryption encryptType);

	/**
	 * Fills the form on success and shows the failure text otherwise. The blocking progress is
	 * hidden in both cases, with a success or failure label.
	 */
	@Override
	public void onWirelessStatus(ResultCode result, WifiNetwork network)
	{
		retrieved = true;

		if (result == ResultCode.SUCCESS)
		{
			applyNetwork(network);
		}
		else
		{
			showBlockingMessage(requireActivity().getResources().getString(StringResources.label_camera_wireless_retrieving_failed), result.toLocalizedString(requireActivity()));
		}

		int stringId;
		if(result == ResultCode.SUCCESS)
		{
			stringId = StringResources.spinner_text_success;
		}
		else
		{
			stringId = StringResources.spinner_text_failure;
		}

		hideBlockingProgress(getString(stringId), null, true);
	}

	/**
	 * On success, replaces the network list in place; the progress is hidden with the success
	 * label even after a failure.
	 */
	@Override
	public void onWirelessUpdate(ResultCode result, WifiNetworkList updateNetworks)
	{
		if(result == ResultCode.SUCCESS)
		{
			// Clear our network list
			networks.clear();
			networks.addAll(updateNetworks);
			// Inform that data set has changed
			networkAdapter.notifyDataSetChanged();
		}
		else
		{
			showBlockingMessage(requireActivity().getResources().getString(StringResources.label_camera_wireless_scanning_failed), result.toLocalizedString(requireActivity()));
		}

		hideBlockingProgress(getString(StringResources.spinner_text_success), null, true);
	}

	/**
	 * A null network is ignored, which happens when setNetworks finds no SSID match. The password
	 * is reset to empty and a null encryption becomes NONE. encryptIndex is recomputed and clamped
	 * so the picker opens on the applied type, while the label shows the mapped name. These
	 * setText calls mark the form dirty.
	 */
	public final void applyNetwork (WifiNetwork network)
	{
		if(network != null)
		{
			ssid = network.ssid;
			securityType = network.encryption;
			password = "";

			if(securityType == null)
			{
				securityType = WifiEncryption.NONE;
			}

			ssidField.setText(ssid);

			final String[] encryptionOptions = AppUtils.INSTANCE.getEncryptionOptions(getCameraModel());
			encryptIndex = AppUtils.INSTANCE.findEncryptionIndex(getCameraModel(), securityType.name());
			if (encryptIndex >= encryptionOptions.length)
			{
				// Fall back to the last option
				encryptIndex = encryptionOptions.length - 1;
			}

			encryptTypeLabel.setText(AppUtils.INSTANCE.mapEncryptionName(securityType.name()));

			passwordField.setText(password);
		}
	}

	public void setNetworks(WifiNetworkList networkList) {

		// Removes duplicates with the list's contains check, keeping the first occurrence and its
		// order.
		ArrayList<WifiNetwork> uniqueNetworks = new WifiNetworkList();
		for(WifiNetwork nw : networkList) {
			if (!uniqueNetworks.contains(nw)) uniqueNetworks.add(nw);
		}

		// Clear our network list
		networks.clear();
		networks.addAll(uniqueNetworks);
		// Inform that data set has changed
		networkAdapter.notifyDataSetChanged();

		//check if current ssid in network list, mark first one
		if(ssid != null) {
			WifiNetwork match = null;
			Iterator i = networks.iterator();
			while (i.hasNext()) {
				WifiNetwork networkItem = (WifiNetwork) i.next();
				if (networkItem.ssid.equals(ssid)) {
					match = networkItem;
					break;
				}
			}

			applyNetwork(match);
		}

		// Ends the blocking progress started by refreshSettings.
		hideBlockingProgress(null, null, true);
	}

	/**
	 * Only afterTextChanged does any work; it marks the form as edited.
	 */
	public class TextChangeWatcher implements TextWatcher
	{
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void afterTextChanged(Editable s)
		{
			dirty = true;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			// stub
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// stub
		}
	}

	/**
	 * On success valid is true and title and message are null; on failure both carry the alert
	 * text.
	 */
	public interface SaveCallback
	{
		void onResult(boolean valid, String title, String message);
	}

	/**
	 * Checks run in order and the first failure wins: an empty SSID, then an SSID over 32
	 * characters, then a key length the encryption type rejects. A 33-character SSID reports the
	 * length error even if the password is also wrong. encryptType and password must be non-null
	 * once the SSID passes. The callback is optional and runs synchronously.
	 */
	public void validateSettings(String ssid, String password, WifiEncryption encryptType, SaveCallback callback)
	{
		boolean valid = false;
		String title = null;
		String message = null;

		if (ssid == null || ssid.length() == 0)
		{
			title = getResources().getString(StringResources.label_camera_wireless_saving_failed_title);
			message = getResources().getString(StringResources.label_alert_camera_wireless_ssid_required);
		}
		else if (ssid.length() > 32)
		{
			title = getResources().getString(StringResources.label_camera_wireless_saving_failed_title);
			message = getResources().getString(StringResources.label_alert_camera_wireless_ssid_max_chars);
		}
		else if (!encryptType.isValidKeyLength(password.length()))
		{
			title = getResources().getString(StringResources.label_camera_wireless_saving_failed_title);
			message = encryptType.getLengthErrorMessage(requireActivity());
		}
		else
		{
			valid = true;
		}

		if (callback != null)
		{
			callback.onResult(valid, title, message);
		}
	}

	/**
	 * Subclasses may override either layout; see onCreateView for the two shapes the main layout
	 * can take.
	 */
	public int getLayoutId()
	{
		return LayoutIds.camera_wireless_settings;
	}

	public int getHeaderLayoutId()
	{
		return LayoutIds.camera_wireless_settings_header;
	}

	/**
	 * The current index is sent as a one-item selection list. The selector is started from the
	 * host activity, so the result with requestCode goes to that activity.
	 */
	public final void startSecurityPicker(ArrayList<String> stringList, Integer selectedIndex, String title, int requestCode)
	{
		ArrayList<Integer> selectedList = new ArrayList<Integer>();
		selectedList.add(selectedIndex);

		Intent intent = new Intent(requireActivity(), StringSelectorActivity.class);
		StringSelectorActivity.putSelectorExtras(requireActivity(), intent, 5, stringList, selectedList, false, title, null, false, null, null);

		requireActivity().startActivityForResult(intent, requestCode);
	}

	public abstract String getLogTag();

	public abstract String getCameraModel();

	/**
	 * Opens the system app-details page for this package so the user can grant location access by
	 * hand.
	 */
	public void openAppSettings() {
		Intent i = new Intent();
		i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package",requireActivity().getPackageName(), null);
		i.setData(uri);
		startActivity(i);
	}
}
