package app.camera.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Properties;

import app.net.ResultCode;
import app.playback.player.VideoPlayer;
import app.camera.session.SessionManager;
import app.log.AppLogger;

//Task for handling MJPEG Camera video feeds
public class MjpegTask extends AsyncTask<String, Bitmap, ResultCode> {

    //  Start and End marker for the only frames contained in an MJPEG stream
    public final byte[] startMarker = { (byte)0xFF, (byte)0xD8 };

    public final byte[] endMarker = { (byte)0xFF, (byte)0xD9 };

    //Flag to allow background task thread to determine if it should keep working
    public boolean streaming = true;

    //Flag to determine whether the "Began Streaming" notification was already sent
    public boolean started = false;

    public Listener listener = null;

    public MjpegTask(Listener listener) {

        this.listener = listener;

    }

    //Reads from the Stream and returns a Bitmap of a single frame (could be null)
    public final Bitmap readFrame(DataInputStream inputStream) throws IOException {

        // Mark the position so the header can be read again after searching for the start marker
        inputStream.mark(40100);

        int headerLength = findMarker(inputStream, startMarker);

        if (headerLength < 0) {

            headerLength = -1;
        }
        else {

            headerLength = headerLength - startMarker.length;
        }

        // Now marche back to the start of frame.
        inputStream.reset();

        byte[] headerBytes = new byte[headerLength];

        inputStream.readFully(headerBytes);

        int length = 0;

        try {

            ByteArrayInputStream bis = new ByteArrayInputStream(headerBytes);

            Properties props = new Properties();

            props.load(bis);

            length = Integer.parseInt(props.getProperty("Content-Length"));
        }
        catch (NumberFormatException nfe) {

            if (nfe.getMessage() != null)  AppLogger.log(SessionManager.context, "MjpegTask", nfe.getMessage()); //catch exception if failed to read the size, look for the end of the frame.

            length = findMarker(inputStream, endMarker);
        }

        //Reset back to the start of the frame.
        inputStream.reset();

        byte[] frameBytes = new byte[length];

        inputStream.skipBytes(headerLength);

        inputStream.readFully(frameBytes);

        ByteArrayInputStream bis = new ByteArrayInputStream(frameBytes);

        // If it returns null keep looping until the model is stopped
        return BitmapFactory.decodeStream(bis);
    }

    @Override
    public ResultCode doInBackground(String...urls) {

        AppLogger.log(SessionManager.context, "MjpegTask", urls[0]);

        NetworkInfo activeNetwork = ((ConnectivityManager)SessionManager.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (activeNetwork == null || !activeNetwork.isConnected()) return ResultCode.NETWORK_FAILURE;

        ResultCode res = null;

        DataInputStream dis = null;

        URL url = null;

        try {

            url = new URL(urls[0]);
        }
        catch (MalformedURLException mfue) {

            if (mfue.getMessage() != null)  AppLogger.log(SessionManager.context, "MjpegTask", mfue.getMessage());

            return ResultCode.FAILURE;
        }

        try {

            HttpURLConnection conn = (HttpURLConnection)url.openConnection();

            int response_code = conn.getResponseCode();

            if (response_code == HttpURLConnection.HTTP_OK) {

                InputStream is = new BufferedInputStream(conn.getInputStream());

                dis = new DataInputStream(is);

                while (streaming && !isCancelled()) {

                    Bitmap frameBitmap = readFrame(dis);

                    publishProgress(frameBitmap);
                }

                //A cancelled task reports no result
                res = streaming ? null : ResultCode.SUCCESS;
            }
            else if (response_code == HttpURLConnection.HTTP_UNAUTHORIZED) {

                res = ResultCode.LOGIN_FAILURE;
            }
            else {

                res = ResultCode.STREAM_ERROR;
            }
        }
        catch (ProtocolException pe) {

            if (pe.getMessage() != null) AppLogger.log(SessionManager.context, "MjpegTask", pe.getMessage());

            res = ResultCode.CAMERA_NOT_FOUND;
        }
        catch (IOException ioe) {

            if (ioe.getMessage() != null) AppLogger.log(SessionManager.context, "MjpegTask", ioe.getMessage());

            res = ResultCode.STREAM_TIMEOUT;
        }
        catch (Exception e) {

            if (e.getMessage() != null) AppLogger.log(SessionManager.context, "MjpegTask", e.getMessage());

            res = ResultCode.FAILURE;
        }
        finally {

            if (dis != null) {

                try {

                    dis.close();
                }
                catch (IOException ioe2) {

                    if (ioe2.getMessage() != null) AppLogger.log(SessionManager.context, "MjpegTask", ioe2.getMessage());
                }
            }
        }

        return res;
    }

    //Passes the final result code to the listener
    @Override
    public void onPostExecute(ResultCode result) {

        AppLogger.debug(SessionManager.context, "MjpegTask", "MjpegTask finished: Result: " + result.toString());

        if (!isCancelled() && listener != null) ((VideoPlayer) listener).onStreamResult(result, null);
    }

    //Passes a result code and an optional frame to the listener
    public final void notifyListener(ResultCode result, Bitmap frameBitmap) {

        if (listener != null) ((VideoPlayer) listener).onStreamResult(result, frameBitmap);
    }

    //Notifies the listener once that streaming began, then delivers each received frame
    @Override
    public void onProgressUpdate(Bitmap...frameBitmap) {

        if (!started) {

            notifyListener(ResultCode.STREAMING_BEGAN, null);

            started = true;
        }

        if (frameBitmap[0] != null && !isCancelled()) notifyListener(ResultCode.STREAMING_PROGRESS, frameBitmap[0]);
    }

    //Quick function to keep looking at the MJPEG stream for SOI or EOI markers
    public final int findMarker(DataInputStream inputStream, byte[] targetMarker) throws IOException {

        int matchPosition = 0;

        for (int i = 0; i < 40100; i++) {

            byte b = (byte)inputStream.readUnsignedByte();

            if (b == targetMarker[matchPosition]) {

                matchPosition++;

                if (matchPosition == targetMarker.length) return i + 1;
            }
            else {

                matchPosition = 0;
            }
        }

        return -1;
    }

    //Listener that tasks can use for result notifications (to the Video player)
    public interface Listener {
        void onStreamResult(ResultCode result, Bitmap frameBitmap);
    }
}
