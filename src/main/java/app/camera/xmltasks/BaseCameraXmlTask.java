/*
 * Fetches a supported-camera index in the background, then downloads and parses one camera
 * definition per matching entry into a SupportedCamerasResult. doInBackground checks credentials,
 * connectivity and protocol policy, requests the index and passes the parsed JSON to
 * parseCameraList, which filters entries and calls loadCameraDefinition for each. Each definition
 * is cached in a file whose name and version key include the subclass's cache prefix, so the add
 * and edit subclasses keep separate caches. One result object is passed down the chain, and the
 * first failure code set on it stops further loading.
 */
package app.camera.xmltasks;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.ResultCode;
import app.ref.AppUtils;
import app.ref.ConnectionHolder;
import app.ref.PrefsStore;

import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.SupportedCamera;
import com.fenvotor.android.model.camera.field.SupportedCameras;
import com.fenvotor.android.model.user.UserModel;

import app.log.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public abstract class BaseCameraXmlTask 
extends AsyncTask<Void, Object, Object> {
	
	/**
	 * Read in parseCameraList to decide whether the user supports a camera by its name or its
	 * alternate name.
	 */
	public UserModel user = null;
	public Context context = null;
	public Resources resources = null;
	
	public BaseCameraXmlTask(Context c, UserModel u) {
		user = u;
		context = c;
		// Cached once because every string, boolean and integer lookup below goes through it.
		resources = c.getResources();
	}
	
	/**
	 * Must contain a format placeholder that is filled with the host name string; "supported.xml"
	 * or the item value is appended to the formatted result.
	 */
	abstract public String getUrlTemplate();
	/**
	 * Used as the tag for every error logged by the download and cache code.
	 */
	abstract public String getTaskName();
	/**
	 * Prefixed to both the cached file name and the version key, e.g. "add_" and item value
	 * "x.xml" give file "add_x.xml" and key "x.xml_add_version".
	 */
	abstract public String getCachePrefix();
	
	@Override
	public Object doInBackground(Void... params) {
		String username = AppLogger.getUsername(context);
		String password = AppLogger.getPassword(context);
		
		SupportedCamerasResult result = new SupportedCamerasResult();
		
		// Credentials are checked first, so a missing login reports AUTH_FAILURE even when the
		// device is offline.
		if(username == null || password == null) {
			result.setResponseCode(ResultCode.AUTH_FAILURE);
			return result;
		}
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		
		if(ni == null || !ni.isConnected()) {
			result.setResponseCode(ResultCode.NETWORK_FAILURE);
			return result;
		}
		
		HttpURLConnection connection = null;
		InputStream input = null;
		
		try {
			// set up the api request
			final URL url = new URL(
					String.format(getUrlTemplate(), resources.getString(StringResources.api_url_host_name)) + "supported.xml");
			
			// Plain http is refused unless ALLOW_INSECURE_CONNECTION is set; in that case the
			// request never opens a connection.
			if(url.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION)) {
				result.setResponseCode(ResultCode.INSECURE_CONNECTION);
				return result;
			}
			
			if(context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
				// Only https URLs under the insecure-connection flag get this verifier, which
				// delegates to the platform default verifier.
				AllowAllHostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier(this);
				connection = (HttpsURLConnection) url.openConnection();
				((HttpsURLConnection)connection).setHostnameVerifier(hostnameVerifier);
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}
			connection.setReadTimeout(context.getResources().getInteger(Integers.GET_CAMERA_READ_TIMEOUT));
			// The connect timeout is fixed at 15000 ms, that is 15 seconds, while the read timeout
			// comes from a resource integer.
			connection.setConnectTimeout(15000);
			connection.setRequestMethod("GET");
			
			connection.connect();

			// if cancelled, finish
			if(this.isCancelled()) {
				return null;
			}

			int code = connection.getResponseCode();

			// Only 200 continues to parsing; 401 maps to AUTH_FAILURE, 426 to UPGRADE_REQUIRED,
			// and any other status, such as 500, to REFRESH_FAILURE.
			switch(code) {
				case HttpURLConnection.HTTP_OK: {
					break;
				}
				case HttpURLConnection.HTTP_UNAUTHORIZED: {
					result.setResponseCode(ResultCode.AUTH_FAILURE);
					return result;
				}
				case 426: {
					result.setResponseCode(ResultCode.UPGRADE_REQUIRED);
					return result;
				}
				default: {
					result.setResponseCode(ResultCode.REFRESH_FAILURE);
					return result;
				}
			}
			
			if(this.isCancelled()) {
				return null;
			}

			// load the supported camera list
			input = connection.getInputStream();
	        // parseCameraList may set a failure code on result; SUCCESS below is set only if none was.
	        parseCameraList(AppUtils.INSTANCE.parseJsonStream(input), result);

			if(this.isCancelled()) {
				return null;
			}

			// make sure we disconnect the connection
			connection.disconnect();
			// Clearing the reference keeps the finally block from disconnecting a second time.
			connection = null;


			if(result.getResponseCode() == ResultCode.NULL) {
				result.setResponseCode(ResultCode.SUCCESS);
			}
			return result;
		} catch (Exception e) {
			AppLogger.logError(context,getTaskName(),e.toString());
			result.setResponseCode(ResultCode.REFRESH_FAILURE);
			return result;
		} finally {
			if (input != null) {
				try {
					// The returned result is the same object, so a close failure here still turns
					// an already returned SUCCESS into REFRESH_FAILURE.
					input.close();
				} catch (IOException e) {
					AppLogger.logError(context,getTaskName(),e.toString());
					result.setResponseCode(ResultCode.REFRESH_FAILURE);
				}
			}
			if(connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Expects the index as a "supported" object holding an "isSupported" array, and skips silently
	 * when either is absent or an entry is not an object.
	 */
	public final void parseCameraList(JSONObject json, SupportedCamerasResult result) {

		try {
			SupportedCameras supportedList = new SupportedCameras();

			if (json.has("supported")) {
				JSONObject s = AppLogger.getJsonObject(json, "supported");
				if (s != null) {
					JSONArray cameras = AppLogger.getJsonArray(s, "isSupported");
					if (cameras != null) {
						for (int i = 0; i < cameras.length(); i++) {
							JSONObject cam = AppLogger.getJsonObjectAt(cameras, i);
							if (cam != null) {
								SupportedCamera supported = new SupportedCamera(cam);
								supportedList.add(supported);
							}
						}
					}
				}
			}

			if(this.isCancelled()) {
				return;
			}

			Persister serializer = new Persister();

			// Only mobile-platform entries that the user supports by name or alternate name are
			// loaded, in index order.
			for(SupportedCamera supported : supportedList.getSupportedCameras()) {
				// filter only for mobile platforms
				if(supported.isMobilePlatform()) {
					// if the camera is not supported, skip it
					if(user.getUser().isSupported(supported.getName()) || user.getUser().isSupported(supported.getAlt())) {
						// check for cancellation
						if(this.isCancelled()) {
							return;
						}
						loadCameraDefinition(result, serializer, supported);
						// Loading stops at the first definition that sets any response code, so
						// later cameras are not fetched after a failure.
						if(result.getResponseCode() != ResultCode.NULL) {
							return;
						}
					}
				}
			}

		} catch (Exception ex) {
			// Parse errors are only logged, and only when they carry a message; the response code
			// is left unchanged, so doInBackground can still report SUCCESS.
			if (ex.getMessage() != null) {
				AppLogger.logError(context,"GetCameraXMLDataTask",ex.getMessage());
			}
		}
		
	}
	
	public final void loadCameraDefinition(final SupportedCamerasResult result, Serializer serializer, SupportedCamera item) {
		// The stored version defaults to 0 when absent, so the first load of any entry whose
		// version is positive downloads it.
		String key = item.getValue() + "_" + this.getCachePrefix() + "version";
		Integer v = (Integer)PrefsStore.INSTANCE.getFromFile(
				resources.getString(StringResources.shared_preference_key), 
				key, Integer.valueOf(0));

		ConnectionHolder connectionHolder = new ConnectionHolder();

		InputStream input = null;
		FileOutputStream writeStream = null;
		FileInputStream readStream = null;
		File file = null;
		try {
			// create a file representation of this xml
			file = new File(context.getFilesDir(),this.getCachePrefix() + item.getValue());
			AppUtils.INSTANCE.isDemoMode();
            // Downloads only when the index version is newer; e.g. index version 3 against stored
            // 2 fetches the file, while equal versions reuse the cached file.
            if(item.getVersion().intValue() > v.intValue()) {
				String url = String.format(getUrlTemplate(), resources.getString(StringResources.api_url_host_name)) + item.getValue();
				input = AppUtils.INSTANCE.openHttpStream(context,url, result, connectionHolder);
				byte buff[] = new byte[4096];
				int len; 
				// Overwrites the cached file, copying the stream in 4096-byte chunks until read
				// returns -1.
				writeStream = new FileOutputStream(file);
				while((len = input.read(buff)) != -1) {
					if(len > 0) {
						writeStream.write(buff, 0, len);
					}
				}
				writeStream.close();
				// The version is recorded only after a complete, uncancelled download, so a
				// cancelled one is fetched again next time.
				if(!this.isCancelled()) {
					// and write the new version to the shared preferences
					PrefsStore.INSTANCE.putToFile(
							resources.getString(StringResources.shared_preference_key), 
							key, item.getVersion());
				} else {
					return;
				}
			} 
		
			if(this.isCancelled()) {
				return;
			}
			// if the file exists, load from a file
			if(file.exists()) {
				readStream = new FileInputStream(file);
				// Parses the input stream to a Camera object via the SimpleFramework XML library
				CameraType cameraType = serializer.read(CameraType.class, readStream, false);
				result.cameraTypes.add(cameraType);
			}

			// Disconnects as soon as parsing finishes and clears the holder so the finally block
			// does not disconnect again.
			if(connectionHolder.connection != null) {
				connectionHolder.connection.disconnect();
				connectionHolder.connection = null;
			}
		} catch (Exception e) {
			AppLogger.logError(context,getTaskName(),e.toString());
			// Any failure while downloading, writing or parsing marks the shared result, which
			// makes parseCameraList stop.
			result.setResponseCode(ResultCode.REFRESH_FAILURE);
		} finally {
			if(writeStream != null) {
				try {
					writeStream.close();
				} catch (IOException e) {
					AppLogger.logError(context,getTaskName(),e.toString());
					result.setResponseCode(ResultCode.REFRESH_FAILURE);
				}
			}

			if(input != null) {
				try {
					input.close();
				} catch (IOException e) {
					AppLogger.logError(context,getTaskName(),e.toString());
					result.setResponseCode(ResultCode.REFRESH_FAILURE);
				}
			}

			if(readStream != null) {
				try {
					readStream.close();
				} catch (IOException e) {
					AppLogger.logError(context,getTaskName(),e.toString());
					result.setResponseCode(ResultCode.REFRESH_FAILURE);
				}
			}

			if(connectionHolder.connection != null) {
				connectionHolder.connection.disconnect();
			}
		}

	}
				
}
