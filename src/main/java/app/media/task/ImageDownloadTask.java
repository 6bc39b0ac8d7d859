/*
 * Downloads one image on a background thread and hands it to a MediaCache2 through onBitmapLoaded.
 * doInBackground maps each outcome to a ResultCode on an ImageResponse: NETWORK_FAILURE with no
 * connected network, UPGRADE_REQUIRED for HTTP 426, FAILURE for any other non-200 status, a null
 * URL or an I/O error, and SUCCESS after the body is decoded.
 */
package app.media.task;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import app.ids.BoolIds;
import app.ids.Integers;
import app.net.ResultCode;
import app.recording.MediaCache2;
import app.log.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class ImageDownloadTask extends AsyncTask<Void, Void, ImageResponse>
{
	public MediaCache2 callback = null;
	public String imageUrl = null;
	public Context context = null;

	public ImageDownloadTask(MediaCache2 callback, String url)
	{
		this.callback = callback;
		this.imageUrl = url;
		// callback must be non-null, since its context is read here and later used for
		// connectivity, resources and logging.
		this.context = callback.context;
	}

	@Override
	public ImageResponse doInBackground(Void... params)
	{
		ImageResponse response = new ImageResponse();

        //Check connectivity
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if ((netInfo == null) || (!netInfo.isConnected()))
        {
        	response.setResponseCode(ResultCode.NETWORK_FAILURE);
        }
        else if (this.imageUrl != null)
		{
			HttpURLConnection urlConnection = null;
			InputStream inputStream = null;
	        try
	        {
	        	//Convert to URL
				URL url = new URL(this.imageUrl);

				// Only with the ALLOW_INSECURE_CONNECTION resource true and an https scheme does
				// the connection get an ImageHostnameVerifier; otherwise it is used as opened.
				if (this.context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https"))
				{
					HostnameVerifier hostnameVerifier = new ImageHostnameVerifier(this);

					HttpsURLConnection urlConnectionSec = (HttpsURLConnection) url.openConnection();
					urlConnectionSec.setHostnameVerifier(hostnameVerifier);

					urlConnection = urlConnectionSec;	//Convert Https to Http connection
				}
				else
				{
					urlConnection = (HttpURLConnection) url.openConnection();
				}

				//Set read timeout
				urlConnection.setReadTimeout(context.getResources().getInteger(Integers.GENERAL_READ_TIMEOUT));
				// A host that does not accept the connection within 10 seconds raises an
				// IOException, which ends as FAILURE.
				urlConnection.setConnectTimeout(10000);
				urlConnection.setRequestMethod("GET");

				AppLogger.log(this.context, "ImageDownloadTask", "Connecting");
				urlConnection.connect();

                //We are cancelled
                if (this.isCancelled()) return null;

                // A cancelled task returned null just above; AsyncTask calls onCancelled instead
                // of onPostExecute, so that null is never delivered, and the finally block still
                // disconnects.
                int responseCode = urlConnection.getResponseCode();

				AppLogger.log(this.context, "ImageDownloadTask", "Response Code: " + responseCode);

				//Upgrade required
                if (responseCode == 426)
                {
                	// 426 is tested before the general status check so it is not reported as
                	// FAILURE; returning here still runs the finally block.
                	response.setResponseCode(ResultCode.UPGRADE_REQUIRED);
                	return response;
                }

                //Check the response code
				if (responseCode != 200)
				{
					response.setResponseCode(ResultCode.FAILURE);
					return response;
				}

				inputStream = urlConnection.getInputStream();
				// decodeStream returns null for data it cannot decode, and SUCCESS is still set
				// below, so a successful response can carry a null bitmap.
				response.bitmap = BitmapFactory.decodeStream(inputStream);

				//Success
				response.setResponseCode(ResultCode.SUCCESS);
	        }
	        catch (java.io.IOException e)
	        {	//Standard response / media not available
	        	// A malformed URL string is also an IOException and ends here.
	        	response.setResponseCode(ResultCode.FAILURE);
	        }
			finally
			{
				if (inputStream != null)
				{
					try
					{
						inputStream.close();
					}
					catch (java.io.IOException e)
					{
	                    String error = e.getMessage();
	                    if (error != null){AppLogger.log(this.context, "ImageDownloadTask", e.getMessage());}
					}
				}

				if (urlConnection != null)
				{
					urlConnection.disconnect();
				}
			}
		}
        else
        {	//Standard response / media not available
        	response.setResponseCode(ResultCode.FAILURE);
        }

		return response;
	}

	@Override
	public void onPostExecute(ImageResponse result)
	{
		if (!this.isCancelled()) this.callback.onBitmapLoaded(result);
	}
}
