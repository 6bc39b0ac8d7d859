/*
 * Registers the device for Google Cloud Messaging off the main thread. The client and registration
 * id are stored on the launch activity, which is then notified, and the id is saved with the
 * application.
 */
package app.base;

import android.os.AsyncTask;
import android.util.Log;

import app.ids.StringResources;

import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.controller.activity.LaunchActivity;

import java.io.IOException;

public class  	RegistrationTask extends	AsyncTask<Object, Object, Object>
{
	public final LaunchActivity	activity;

	public RegistrationTask(LaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object doInBackground(Object ... params)
	{
		try {
			if(activity.messagingClient == null) {
				// Client created on first use and kept on the activity for later runs.
				activity.messagingClient = com.google.android.gms.gcm.GoogleCloudMessaging
						.getInstance(activity.context);
			}
			// register blocks on the network, which is why this runs in doInBackground.
			activity.registrationId = activity.messagingClient.register
					(new String[]{activity.getString
							(StringResources.project_number)});
			// Called on the background thread, before the id is saved.
			activity.onRegistrationComplete();

			// Store the registration id with the application.
			((FenvotorApplication)
					activity.getApplication()).saveRegistrationId
					(activity.context, activity.registrationId);

		} catch (IOException ex) {
			// Only failures with a message are logged; the task returns true either way.
			if(ex.getMessage() != null) {
				Log.i("Registration Error", ex.getMessage());
			}
		}
		return true;
	}
}
