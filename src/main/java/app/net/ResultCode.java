/*
 * Lists the outcomes that network tasks and their callers report, and turns a code into display
 * text. toLocalizedString looks up a string resource named exactly like the constant.
 */
package app.net;

import android.content.Context;
import android.content.res.Resources;

public enum ResultCode {
	/**
	 * Initial code of every NetworkResult, meaning no outcome has been set.
	 */
	NULL,
	SUCCESS,
	NETWORK_FAILURE,
	AUTH_FAILURE,
	REFRESH_FAILURE,
	EDIT_FAILURE,
	DELETE_FAILURE,
	ABORTED,
	CAMERA_NOT_FOUND,
	NOT_CONNECTED_REBOOT,
	OVER_VIEWING_LIMIT,
	STREAM_CONNECTING,
	STREAM_RETRY,
	STREAM_ERROR,
	STREAM_TIMEOUT,
	PLAYBACK_STOPPED,
	LOGIN_INVALID,
	LOGIN_FAILURE,
	LOGIN_FAILURE_HOST_NOT_FOUND,
	LOGOUT_FAILURE,
	UPGRADE_REQUIRED,
	CAPTURE_MODE_FIRMWARE_UPGRADE_REQUIRED,
	FAILURE,
	INSECURE_CONNECTION,
	IMAGE_NOT_FOUND,
	BAD_GATEWAY,
	GATEWAY_TIMEOUT,
	CONFIG_AUTH_FAILURE,
	USER_REGISTRATION_FAILURE,
	USER_REGISTRATION_USERNAME_IN_USE,
	USER_REGISTRATION_EMAIL_IN_USE,
	WEAK_PASSWORD,
	CAMERA_IN_USE,
	STREAMING_BEGAN,
	STREAMING_PROGRESS,
	LIMIT_REACHED,
	BAD_REQUEST,
	MAX_RETRIES_REACHED,
	PREPARE_REQUEST_FAILED,
	USER_NOT_FOUND,
	NAS_IN_USE,
	REQUIRES_MFA;

	/**
	 * Example: SUCCESS returns the string resource named SUCCESS in the app's package; with a null
	 * context or no such resource it returns "SUCCESS".
	 */
	public String toLocalizedString(Context context) {

		if (context != null) {
			Resources res = context.getResources();
			int resId = res.getIdentifier(this.name(), "string", context.getPackageName());
			if (resId != 0) {
				return res.getString(resId);
			}
		}

		return this.name();
	}

}
