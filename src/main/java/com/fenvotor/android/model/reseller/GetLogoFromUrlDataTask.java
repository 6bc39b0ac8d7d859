/*
 * Downloads the logo image in the background and hands it to a ResellerInfoModel on the main
 * thread. doInBackground opens an HTTPS connection to logoUrl and maps non-200 statuses to result
 * codes. It then decodes the body with BitmapFactory and returns it in a
 * GetLogoFromUrlDataResponse. onPostExecute passes that bitmap to setLogoImage, which stores and
 * saves it and notifies the model's listeners. Build the task with the context, URL and model
 * constructor, since every field otherwise stays null.
 */
package com.fenvotor.android.model.reseller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import app.net.ResultCode;

import app.log.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class GetLogoFromUrlDataTask extends AsyncTask<Void, Void, GetLogoFromUrlDataResponse> {
    public static final String TAG = "GetLogoFromUrlDataTask";

    public Context mContext = null;
    public String logoUrl = null;
    public Bitmap logoBitmap = null;

    public ResellerInfoModel resellerModel = null;

    public GetLogoFromUrlDataTask() {
    }

    public GetLogoFromUrlDataTask(Context c, String logoUrl, ResellerInfoModel model) {
        this();
        this.logoUrl = logoUrl;
        this.resellerModel = model;
        this.mContext = c;
    }

    @Override
    public GetLogoFromUrlDataResponse doInBackground(Void... ignore) {
        // Created first so every return path carries the URL and a result code; its bitmap stays
        // null until decoding succeeds.
        GetLogoFromUrlDataResponse logoFromUrlResponse = new GetLogoFromUrlDataResponse(logoUrl, logoBitmap);

        InputStream in = null;
        HttpsURLConnection urlConnection = null;

        try {
            // A malformed URL string throws MalformedURLException, which is an IOException, so it
            // lands in the catch below.
            URL url = new URL(logoUrl);
            // Only https URLs are accepted; any other connection type is reported as a failure.
            URLConnection connection = url.openConnection();
            if (!(connection instanceof HttpsURLConnection)) {
                logoFromUrlResponse.setResponseCode(ResultCode.FAILURE);
                return logoFromUrlResponse;
            }
            urlConnection = (HttpsURLConnection) connection;
            urlConnection.setDoInput(true);
            urlConnection.connect();


            int responseCode = urlConnection.getResponseCode();

            // check if response code was good, if not return out with failure
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // 426: upgrade required
                if (responseCode == 426) {
                    // For example, a 426 status gives UPGRADE_REQUIRED, while 404 or 500 give
                    // FAILURE; both return before the SUCCESS line.
                    logoFromUrlResponse.setResponseCode(ResultCode.UPGRADE_REQUIRED);
                } else {
                    logoFromUrlResponse.setResponseCode(ResultCode.FAILURE);
                }
                return logoFromUrlResponse;
            }

            in = urlConnection.getInputStream();
            // decodeStream returns null when the body is not a decodable image, and that null is
            // passed on in the response.
            logoBitmap = BitmapFactory.decodeStream(in);

            logoFromUrlResponse.setLogoBitmap(logoBitmap);
            logoFromUrlResponse.setLogoUrl(logoUrl);
        } catch (IOException e) {
            if (e.getMessage() != null) {
                AppLogger.log(mContext, TAG, e.getMessage());
            }
        } finally {
            // The finally also runs on the early returns, so the stream is closed and the
            // connection dropped on every path.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        AppLogger.log(mContext, TAG, e.getMessage());
                    }
                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        
        // Reached only when the try ran to its end or the catch ran; the early returns keep their
        // FAILURE or UPGRADE_REQUIRED code.
        logoFromUrlResponse.setResponseCode(ResultCode.SUCCESS);
        
        return logoFromUrlResponse;
    }

    @Override
    public void onPostExecute(GetLogoFromUrlDataResponse getLogoResponse) {
        if(resellerModel != null) {
            resellerModel.setLogoImage(mContext, getLogoResponse.getLogoBitmap());
        }
    }
}
