/*
 * Runs a camera command download on a worker thread and hands progress and the finished response
 * to the main thread through one shared Handler. run lowers the thread priority and fetches the
 * command's address into a BinaryResponse whose response code records the outcome. While reading
 * it posts ProgressUpdate runnables, and at the end it posts onPostExecute. The cancelled flag
 * inherited from CancelableTask is read at each stage, so a cancel stops the read loop and
 * suppresses pending delivery. run casts itself to CameraCommandTask, so only instances of that
 * subclass can run it.
 */
package app.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import app.ids.BoolIds;
import app.net.ResultCode;
import app.camera.command.AllowAllHostnameVerifier;
import app.camera.command.BinaryResponse;
import app.camera.command.CameraCommand;
import app.camera.command.CameraCommandTask;

import app.log.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Background task that posts its result to the main thread unless it was cancelled.
 */
public abstract class AsyncTask2<Result> extends CancelableTask implements Job {

    /**
     * Static and bound to the main looper, so every progress update and result from every task
     * runs on the UI thread in posting order.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void onPostExecute(final Result result);

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (!cancelled) {
            // Applies to the thread executing run, not to the task object, so a reused worker
            // thread keeps this priority for later jobs.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // Downloads the command's URL; a null result means there is nothing to deliver
            CameraCommandTask task = (CameraCommandTask) this;
            // Stays null when address is null, so onPostExecute then receives null; otherwise it
            // holds the BinaryResponse unless the download is cancelled.
            Object response = null;
            if (task.address != null) {
                AppLogger.log(task.context, CameraCommandTask.TAG,
                        "doWork " + task.command._label + " start " + task.address);
                BinaryResponse binaryResponse = new BinaryResponse();
                response = binaryResponse;
                NetworkInfo networkInfo = ((ConnectivityManager) task.context
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // Without an active, connected network no request is made and the response carries
                // NETWORK_FAILURE.
                if (networkInfo != null && networkInfo.isConnected()) {
                    HttpURLConnection connection = null;
                    InputStream stream = null;
                    ByteArrayOutputStream output = null;
                    try {
                        URL url = new URL(task.address);
                        // Plain http is refused with INSECURE_CONNECTION unless the
                        // ALLOW_INSECURE_CONNECTION resource is true; the body is then left unset.
                        if (url.getProtocol().equalsIgnoreCase("http")
                                && !task.context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION)) {
                            binaryResponse.setResponseCode(ResultCode.INSECURE_CONNECTION);
                        } else {
                            // Only https with insecure connections allowed gets the custom
                            // verifier built from this task; http when allowed and https when not
                            // allowed both use the default connection.
                            if (!task.context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION)
                                    || !url.getProtocol().equalsIgnoreCase("https")) {
                                connection = (HttpURLConnection) url.openConnection();
                            } else {
                                AllowAllHostnameVerifier verifier = new AllowAllHostnameVerifier(task);
                                HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
                                connection = httpsConnection;
                                httpsConnection.setHostnameVerifier(verifier);
                            }
                            // An empty Accept-Encoding asks the server for no content coding, so
                            // the bytes read are counted against the declared length used for
                            // progress.
                            if (task.command == CameraCommand.DOWNLOAD_FIRMWARE) {
                                // Firmware is requested without compression
                                connection.addRequestProperty("Accept-Encoding", "");
                            }
                            connection.connect();
                            // Any status other than 200 ends as BAD_REQUEST without reading a
                            // body.
                            if (connection.getResponseCode() != 200) {
                                binaryResponse.setResponseCode(ResultCode.BAD_REQUEST);
                            } else {
                                // This is -1 when the server sends no length; progress is then
                                // never posted, but the body is still read in full.
                                int contentLength = connection.getContentLength();
                                stream = connection.getInputStream();
                                output = new ByteArrayOutputStream();
                                byte[] buffer = new byte[4096];
                                long total = 0L;
                                while (true) {
                                    int read = stream.read(buffer);
                                    // End of stream is the only path that sets the body and
                                    // SUCCESS.
                                    if (read == -1) {
                                        binaryResponse.setBody(output.toByteArray());
                                        binaryResponse.setResponseCode(ResultCode.SUCCESS);
                                        break;
                                    }
                                    // Checked after each read, so a cancel takes effect within one
                                    // 4096-byte chunk; response becomes null and the chunk just
                                    // read is dropped.
                                    if (task.cancelled) {
                                        stream.close();
                                        response = null;
                                        break;
                                    }
                                    total += (long) read;
                                    if (contentLength > 0) {
                                        // Example: 2048 of 8192 bytes gives 100*2048/8192 = 25.
                                        // The product is computed in long, so large downloads do
                                        // not overflow before dividing.
                                        Integer progress = (int) Math.floor(100L * total / contentLength);
                                        if (!task.cancelled) {
                                            // One update is posted per chunk, so the main queue
                                            // can hold many of them; each one calls
                                            // onProgressUpdate with this Integer.
                                            mainHandler.post(new ProgressUpdate(task, progress));
                                        }
                                    }
                                    output.write(buffer, 0, read);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Malformed URLs, connection cast failures and read errors all end here as
                        // BAD_REQUEST, and any partial body is discarded.
                        if (e.getMessage() != null) {
                            AppLogger.log(task.context, CameraCommandTask.TAG, e.getMessage());
                        }
                        binaryResponse.setResponseCode(ResultCode.BAD_REQUEST);
                    } finally {
                        // Runs on every path; on cancel the stream was already closed once, and
                        // any IOException from closing it again is swallowed.
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                            }
                        }
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) {
                            }
                        }
                        // The connection is released only after the stream and buffer are closed.
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                } else {
                    binaryResponse.setResponseCode(ResultCode.NETWORK_FAILURE);
                }
            }

            // The unchecked cast is not checked here; a subclass whose Result type cannot hold a
            // BinaryResponse fails only when onPostExecute receives it.
            final Result result = (Result) response;
            // Skips posting if the task was cancelled during the download; the inner check covers
            // a cancel that arrives while the runnable waits in the queue.
            if (!cancelled) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only deliver the result if the task was not cancelled in the meantime.
                        if (!cancelled) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        }
    }
}
