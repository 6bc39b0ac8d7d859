/*
 * Asks the server for a playable URL for one media item and returns it to a MediaCache2 through
 * onItemLoaded. The constructor fixes the media id, recording flag, camera and a time window of at
 * most two minutes; doInBackground checks credentials and connectivity, builds the query from
 * those fields, sends an authorised GET, and parseVideoUrlJson fills the VideoUrlResponse from the
 * JSON reply. isEdgeStorageMedia decides whether the window is added to the query. The response is
 * created before any check, so failures also carry the media id.
 */
package app.media.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import app.camera.add.Camera2;
import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.ResultCode;
import app.recording.MediaCache2;
import app.log.AppLogger;
import com.fenvotor.android.model.media.MediaItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

//----------------------------------------------------------------------------------------------------
//	VIDEO URL REQUEST TASK
//----------------------------------------------------------------------------------------------------
public class VideoUrlTask extends AsyncTask<Void, Void, VideoUrlResponse>
{
	public MediaCache2 callback = null;
	/**
	 * Holds the item's name for media with a storage location, otherwise its mediaId;
	 * isEdgeStorageMedia also compares it to NONE.
	 */
	public String mediaId = null;
	public boolean crVideo = false;
	public Context context = null;
    public String cameraHash = null;        //The hash of the camera the video is requested from
    public String cameraType = null;
    public String storageLocation = null;	//Where is the storage location of the video (sd card, network)
    public Date startDate = null;            //Offset is added to this
    public Date endDate = null;              //At most two minutes after the start

	public VideoUrlTask(MediaCache2 callback, MediaItem media, int offset, Camera2 vcamera)
	{
		// media, media.datetime, vcamera and vcamera.settings are all dereferenced, so none may be
		// null; callback is dereferenced at the end for its context.
		this.callback = callback;
		if(media.storage!=null) {
			this.mediaId=media.name;
		}
		else{
			this.mediaId=media.mediaId;
		}
		this.crVideo = media.recordMode;

        this.cameraHash = vcamera.settings.getHash();
        this.cameraType = vcamera.settings.getType();

        this.storageLocation = media.storage;

        //Set Date Time
        this.startDate = new Date(media.datetime.getTime() + offset);

        //Limit the end time duration to two minutes
        long duration = ((media.videoLength * 1000) - offset);
        // Duration is in milliseconds, the video length being scaled by 1000: a 300 s video at
        // offset 30000 gives 270000, capped to 120000, while a 60 s video at offset 30000 gives
        // 30000. An offset beyond the length makes the duration negative, so endDate falls before
        // startDate.
        duration = Math.min(duration, 120000);

        this.endDate = new Date(this.startDate.getTime() + duration);
        this.context = callback.context;
	}

	@Override
	public VideoUrlResponse doInBackground(Void... params)
	{
        AppLogger.log(this.context, "GetVideoUrlDataTask", "Connecting");

        VideoUrlResponse response = null;

        String session = AppLogger.getAuthToken(this.context);
        String device = AppLogger.getDeviceId(this.context);

        response = new VideoUrlResponse(this.mediaId, this.crVideo);

        // Missing credentials are reported before connectivity is checked, so no request is
        // attempted without both values.
        if ((session == null) || (device == null))
        {
            response.setResponseCode(ResultCode.AUTH_FAILURE);
            return response;
        }

        //Check connectivity
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if ((netInfo == null) || (!netInfo.isConnected()))
        {
            response.setResponseCode(ResultCode.NETWORK_FAILURE);
        }
        else
        {
            HttpURLConnection urlConnection = null;
            InputStream is = null;
            try
            {
                //Get stream URL location
				String urlString = String.format(context.getResources().getString(StringResources.api_url_video_gen_url), context.getResources().getString(StringResources.api_url_host_name));
				
				// is_cr_video is y only for recorded media without a storage location: crVideo
				// true with storage SD_CARD still sends n.
				urlString += "?media_id=" + this.mediaId + "&is_cr_video=" + (this.crVideo && this.storageLocation == null ? "y" : "n" );
				
                // Camera and storage parameters are added only when both cameraHash and
                // storageLocation are set; storage SD_CARD maps to sd and any other value to nas.
                if (this.cameraHash != null && this.storageLocation != null)
                {
                    //Set storage location parameter for Edge Storage
                    String storageLocation="nas";
                    if("SD_CARD".equals(this.storageLocation))
                    {
                        storageLocation="sd";
                    }
                    urlString += "&camera_hash=" + this.cameraHash + "&storage_location=" +storageLocation;

                    if(isEdgeStorageMedia())
                    {
                        // The window is sent in whole seconds, truncated: a startDate of 90500 ms
                        // becomes 90.
                        long startTime = this.startDate.getTime()/1000;
                        long endTime = this.endDate.getTime()/1000;

                        AppLogger.log("DEBUG_LOG", "EDGE STORAGE MEDIA : [START:END]=["
                                + startTime + "]["
                                + endTime + "]");

                        urlString += "&start_date=" + startTime;
                        urlString += "&end_date=" + endTime;
                    }
                }
               
                URL videoUrl = new URL(urlString);

				if (this.context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) && videoUrl.getProtocol().equalsIgnoreCase("https"))
				{
					HostnameVerifier hostnameVerifier = new VideoHostnameVerifier(this);

					HttpsURLConnection urlConnectionSec = (HttpsURLConnection) videoUrl.openConnection();
					urlConnectionSec.setHostnameVerifier(hostnameVerifier);

					urlConnection = urlConnectionSec;	//Convert Https to Http connection
				}
				else
				{
					urlConnection = (HttpURLConnection) videoUrl.openConnection();
				}

                urlConnection.setReadTimeout(context.getResources().getInteger(Integers.GENERAL_READ_TIMEOUT));
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("GET");
                // The Authorization and X-Device-ID headers use the session token and device id
                // already checked for null above.
                urlConnection.addRequestProperty("Authorization", session);
                urlConnection.addRequestProperty("X-Device-ID", device);
                urlConnection.connect();

                //We are cancelled
                if (this.isCancelled()) return null;

                // A cancelled task returned null just above, and that null is not delivered
                // because AsyncTask skips onPostExecute after cancellation; the finally block
                // still closes the connection.
                int responseCode = urlConnection.getResponseCode();

                AppLogger.log(this.context, "GetVideoUrlDataTask", "GET VIDEO URL: " + videoUrl);
                AppLogger.log(this.context, "GetVideoUrlDataTask", "Response Code: " + responseCode);

                //Upgrade required
                if (responseCode == 426)
                {
                    // 426 is tested first so it reports UPGRADE_REQUIRED instead of the FAILURE
                    // given to every other non-200 status.
                    response.setResponseCode(ResultCode.UPGRADE_REQUIRED);
                }
                else if (responseCode != 200)
                {
                    response.setResponseCode(ResultCode.FAILURE);
                }
                else
                {
                    is = urlConnection.getInputStream();

				    parseVideoUrlJson(is, response);

                    // SUCCESS is set only after parsing finishes; if parsing throws, fields it
                    // already filled stay on the response but the code becomes FAILURE.
                    response.setResponseCode(ResultCode.SUCCESS);
                }
            }
            catch (java.io.IOException e)
            {
                response.setResponseCode(ResultCode.FAILURE);
            }
            //Other exceptions: invalid url / parse errors
            catch (Exception e)
            {
                // Catches ParseException from parseVideoUrlJson and runtime errors such as
                // IllegalStateException from JsonReader on unexpected tokens, so these also end as
                // FAILURE instead of ending the task.
                response.setResponseCode(ResultCode.FAILURE);
            }
            finally
            {
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (java.io.IOException e)
                    {
                        String error = e.getMessage();
                        if (error != null){AppLogger.log(this.context, "GetVideoUrlDataTask", e.getMessage());}
                    }
                }

                if (urlConnection != null)
                {
                    urlConnection.disconnect();
                }
            }
        }

        return response;
	}

	@Override
	public void onPostExecute(VideoUrlResponse result)
	{
		// Runs on the main thread and delivers the response only if the task was not cancelled and
		// a callback is set.
		if (!this.isCancelled()) { if (this.callback != null) { this.callback.onItemLoaded(result); } }
	}

	/**
	 * Reads a JSON object from the stream as UTF-8 and copies the video fields into re. Top-level
	 * keys other than the key_video_url resource, and null values at either level, are skipped.
	 * That key's value is a plain string for VOD, stored as streamingUrl, or an object for
	 * continuous recording whose JobStatus, DownloadUrl, StreamingUrl and MediaName are read; for
	 * example {key:{JobStatus:COMPLETE,StreamingUrl:u}} sets complete true and streamingUrl u. A
	 * repeated key overwrites the earlier value.
	 */
	public final void parseVideoUrlJson(InputStream is, VideoUrlResponse re) throws java.io.IOException, ParseException
	{
		InputStreamReader istreamreader = new InputStreamReader(is, "UTF-8");
        JsonReader reader = new JsonReader(istreamreader);

        try
        {
        	// Anything other than an object at the top, such as an array, is rejected with a
        	// ParseException before any field is read.
        	if (reader.peek() != JsonToken.BEGIN_OBJECT) throw new ParseException("Token is not BEGIN_OBJECT", 0);

        	reader.beginObject();
        	while (reader.hasNext())
        	{
        		String nameTag = reader.nextName();

        		if (reader.peek() == JsonToken.NULL)
        		{
        			reader.skipValue();
        			continue;
        		}

        		if (nameTag.equals(this.context.getResources().getString(StringResources.key_video_url)))
        		{
        			if (reader.peek() == JsonToken.STRING)
        			{	//VOD
        				re.streamingUrl = reader.nextString();
        			}
        			else if (reader.peek() == JsonToken.BEGIN_OBJECT)
        			{	//Continuous recording
        				reader.beginObject();	//Start CR parsing

        				while (reader.hasNext())
        				{
        					String crNameTag = reader.nextName();

        					if (reader.peek() == JsonToken.NULL)
        					{
        		    			reader.skipValue();
        						continue;
        					}

        					if (crNameTag.equals("JobStatus"))
        					{
        						String status = reader.nextString();
        						re.complete = (status.equals("COMPLETE"));
        					}
        					else if (crNameTag.equals("DownloadUrl"))
        					{
        						re.downloadUrl = reader.nextString();
        					}
        					else if (crNameTag.equals("StreamingUrl"))
        					{
        						re.streamingUrl = reader.nextString();
        					}
        					else if (crNameTag.equals("MediaName"))
        					{
        						re.mediaName = reader.nextString();
        					}
        					else
        					{
        						reader.skipValue();
        					}
        				}

        				reader.endObject();
        			}
        		}
        		else
        		{
        			reader.skipValue();
        		}
        	}

        	reader.endObject();

        }
        finally
        {
        	try
        	{
                // Closing the JsonReader also closes the underlying reader and stream; a close
                // failure is only logged, so it cannot replace an exception from parsing.
                reader.close();
        	}
            catch (Exception e)
            {
                String error = e.getMessage();
                if (error != null){AppLogger.log(this.context, "GetVideoUrlDataTask", e.getMessage());}
            }

        }
	}

    /**
     * Decides whether the request gets start_date and end_date. crVideo true always qualifies.
     * Otherwise, with both cameraType and storageLocation set, it qualifies when the type matches
     * the camera_type_camcsdk resource and the storage matches the SD card or network share
     * resource, compared ignoring case, or when the type matches another camera-type resource and
     * mediaId is null or NONE. With cameraType or storageLocation null, only crVideo counts.
     */
    public final boolean isEdgeStorageMedia()
    {
        boolean result = false;

        //CR video
        if(this.crVideo==true)
        {
            result=true;
        }

        if((result==false) && (this.cameraType != null) && (this.storageLocation != null))
        {
            //Check Edge storage camera and VOD
            boolean camcSdkResult = false;
            boolean vodResult = false;

            if(this.cameraType.equalsIgnoreCase(this.context.getResources().getString(StringResources.camera_type_camcsdk)))
            {
                camcSdkResult=true;
            }

            if(this.storageLocation.equalsIgnoreCase(this.context.getResources().getString(StringResources.Storage_Location_sd_card)) ||
               this.storageLocation.equalsIgnoreCase(this.context.getResources().getString(StringResources.Storage_Location_network_share)))
            {
                vodResult=true;
            }

            result = camcSdkResult && vodResult;
        }

        if((result==false) && (this.cameraType != null) && (this.storageLocation != null))
        {
            if(this.cameraType.equalsIgnoreCase(this.context.getResources().getString(StringResources.camera_type_uniden)))
            {
                // With storage set, mediaId holds the item's name, so this compares the name to
                // NONE.
                if((this.mediaId==null) || (this.mediaId.equals("NONE")))
                {
                    result=true;
                }
            }
        }

        return result;
    }
}
