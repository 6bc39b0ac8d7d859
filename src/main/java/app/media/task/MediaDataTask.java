/*
 * Fetches media data from the media API for a MediaCache2 and returns it through onPageLoaded. The
 * overrides give the NetworkTask base its URL, GET method, result object and body parsing. mode
 * chooses the query: 0 sends lastMediaId and lastCrMediaId, 1 sends startTime and endTime with
 * optional storage and camera filters.
 */
package app.media.task;

import app.camera.session.SessionManager;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.NetworkResult;
import app.net.NetworkTask;
import app.net.ResultCode;
import app.recording.MediaCache2;
import app.log.AppLogger;
import app.util.text.StringUtils;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fenvotor.android.model.media.GetMediaData;

import java.io.IOException;
import java.net.HttpURLConnection;

public class MediaDataTask extends NetworkTask {
	public MediaCache2 callback = null;
	public Integer mode = -1;
	public String lastMediaId = null;
	public String lastCrMediaId = null;
	public Long startTime = 0L;
	public Long endTime = 0L;
	public String storageLocation = null;	//storage location
	public String cameraHash = null;		//Camera to get media from


	public MediaDataTask(MediaCache2 callback, Integer mode)
	{
		// Passes the MAX_CONNECTION_RETRIES resource value to NetworkTask; callback must be
		// non-null.
		super(callback.context.getResources().getInteger(Integers.MAX_CONNECTION_RETRIES));
		this.callback = callback;
		this.mode = mode;
	}

	@Override
	public ResultCode parseResponse(HttpURLConnection urlConnection) throws IOException
	{
		// The base result code is returned unchanged; the body is then parsed from the same
		// connection with LoganSquare, and the cast relies on this.response being the
		// MediaDataResult from createResponse.
		ResultCode retValue = super.parseResponse(urlConnection);
		GetMediaData mediaData = LoganSquare.parse(urlConnection.getInputStream(), GetMediaData.class);
		((MediaDataResult)this.response).mediaData = mediaData;
		return retValue;
	}

	@Override
	public NetworkResult createResponse()
	{
		MediaDataResult response = new MediaDataResult(this.mode);
		// mode must not be null, as it is unboxed for the comparison; a mode other than 0 or 1
		// gives a result carrying only the mode.
		if (this.mode == 0)	//Update
		{
			// In update mode the queried ids travel back in the result's cameraHash and token
			// fields.
			response.cameraHash = this.lastMediaId;
			response.token = this.lastCrMediaId;
		}
		else if (this.mode == 1)	//Page
		{
			response.setTimestamp(this.startTime);
			response.expiry = this.endTime;
		}
		return response;
	}

	@Override
	public String getTag()
	{
		return "GetMediaDataTask";
	}

	@Override
	public String getUrl()
	{
		String retValue = null;
		if (this.mode == 0)	//Update
		{
			retValue = String.format(SessionManager.instance.context.getString(StringResources.api_url_media), SessionManager.instance.context.getString(StringResources.api_url_host_name));
			// Null ids become empty values: lastMediaId a1 with lastCrMediaId null ends the query
			// in last_media_id=a1&last_cr_media_id=.
			retValue += "?timeline=y&get_vod=y&last_media_id=" + (this.lastMediaId != null ? this.lastMediaId : "") + "&last_cr_media_id=" + (this.lastCrMediaId != null ? this.lastCrMediaId : "");
		}
		else if (this.mode == 1)	//Page
		{
			retValue = String.format(SessionManager.instance.context.getString(StringResources.api_url_media), SessionManager.instance.context.getString(StringResources.api_url_host_name));
			retValue += "?timeline=y&get_vod=y&start=" + this.startTime.toString() + "&end=" + this.endTime.toString();
			if (this.storageLocation != null)
			{
				retValue = StringUtils.newBuilderPair(retValue, "&storage=").append(this.storageLocation).toString();
			}
			if (this.cameraHash != null)
			{	//Get media from the selected camera
				retValue = StringUtils.newBuilderPair(retValue, "&camera_hash=").append(this.cameraHash).append("&auth_token=").append(AppLogger.getAuthToken(SessionManager.instance.context)).toString();
			}
		}
		// Stays null for any mode other than 0 or 1.
		return retValue;
	}

	@Override
	public String getMethod()
	{
		return "GET";
	}

	@Override
	public void onPostExecute(Object result)
	{
		if ((!this.isCancelled()) && (this.callback != null) && (result != null))
		{
			this.callback.onPageLoaded((MediaDataResult)result);
		}
	}
}
