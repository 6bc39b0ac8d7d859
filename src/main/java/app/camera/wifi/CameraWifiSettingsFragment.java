/*
 * Edits the Wi-Fi settings of one camera, found by the token passed in the fragment arguments. For
 * cameras of type "AMCREST", current settings are not fetched and network scans use the phone's
 * scan. For all other types, fetching and scanning go through the shared model's retrieveWireless
 * and scanWireless, with results coming back through the base class's listener callbacks. Saving
 * calls the model's setWireless, and onWirelessFailure reports the outcome.
 */
package app.camera.wifi;

import android.os.Bundle;

import app.camera.add.Camera2;
import app.camera.add.CameraSettings;
import app.camera.session.WifiEncryption;
import app.ids.StringResources;
import app.log.Logger;
import app.net.ResultCode;

public class CameraWifiSettingsFragment extends BaseWifiSettingsFragment
{
	public static final String TAG = CameraWifiSettingsFragment.class.getSimpleName();

	public CameraSettings camera = null;

	/**
	 * On SUCCESS it finishes the host activity; otherwise it shows the localized error. The
	 * progress is hidden with the matching label in both cases.
	 */
	@Override
	public void onWirelessFailure(ResultCode result)
	{
		if (result == ResultCode.SUCCESS)
		{
			requireActivity().finish();
		}
		else
		{
			showBlockingMessage(requireActivity().getResources().getString(StringResources.label_camera_wireless_saving_failed_title), result.toLocalizedString(requireActivity()));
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
	 * Succeeds only if the base model loads, arguments exist, the token is non-empty and matches a
	 * camera, and that camera has settings.
	 */
	@Override
	public boolean loadModel(Bundle savedInstanceState)
	{
		if (!super.loadModel(savedInstanceState))
		{
			return false;
		}

		Bundle arguments = getArguments();
		if (arguments == null)
		{
			return false;
		}

		Camera2 cameraObj = null;
		String cameraToken  = arguments.getString(getResources().getString(StringResources.key_camera_hash));
		if (cameraToken != null && cameraToken.length() > 0)
		{
			cameraObj = model.findCameraByToken(cameraToken);
		}

		if (cameraObj == null)
		{
			Logger.log(requireActivity(), TAG, "Bad camera hash: " + cameraToken);
			return false;
		}

		this.camera = cameraObj.settings;

		return camera != null;
	}

	/**
	 * Skipped for AMCREST cameras, so no progress is shown for them and the form keeps its cached
	 * or phone-derived values.
	 */
	@Override
	public void retrieveSettings()
	{
		if (camera != null && !camera.getType().equals("AMCREST"))
		{
			this.model.retrieveWireless(camera);

			showBlockingProgress(getResources().getString(StringResources.label_camera_wireless_retrieving), null, true);
		}
	}

	@Override
	public void onSettingsEdited(String ssid, String password, WifiEncryption encryptType)
	{
		// stub, do nothing
	}

	/**
	 * Returns the camera type, or null with no camera; the base class uses it to choose the
	 * encryption options.
	 */
	@Override
	public String getCameraModel() {
		String model = null;

		if (camera != null)
		{
			model = camera.getType();
		}

		return model;
	}

	@Override
	public void saveSettings(String ssid, String password, WifiEncryption encryptType)
	{
		this.model.setWireless(camera, ssid, encryptType, password);
	}

	@Override
	public String getLogTag()
	{
		return TAG;
	}

	/**
	 * Only AMCREST cameras, and no others, use the base class's phone scan; the rest ask the model
	 * to scan, and results arrive in onWirelessUpdate.
	 */
	@Override
	public void startWifiScan()
	{
		if (camera != null && camera.getType().equals("AMCREST"))
		{
			super.startWifiScan();
		}
		else
		{
			this.model.scanWireless(camera);
		}
	}
}
