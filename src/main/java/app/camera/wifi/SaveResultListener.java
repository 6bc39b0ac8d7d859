/*
 * Receives validateSettings' result: if valid, it shows the saving progress and saves the
 * fragment's cached ssid, password and securityType; otherwise it shows the failure title and
 * message.
 */
package app.camera.wifi;

import app.ids.StringResources;

public class SaveResultListener implements BaseWifiSettingsFragment.SaveCallback
{
    public final BaseWifiSettingsFragment fragment;

    public SaveResultListener(BaseWifiSettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onResult(boolean valid, String title, String message)
    {
        if (valid)
        {
            fragment.showBlockingProgress(fragment.getResources().getString(StringResources.label_camera_wireless_saving), null, true);

            fragment.saveSettings(fragment.ssid, fragment.password, fragment.securityType);
        }
        else
        {
            BaseWifiSettingsFragment.showErrorAlert(fragment, title, message);
        }
    }
}
