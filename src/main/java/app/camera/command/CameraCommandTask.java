/*
 * Progress task for one camera command, holding the command, an address and an Android context in
 * public fields for callers to fill.
 */
package app.camera.command;

import android.content.Context;

import app.task.ProgressTask;

public class CameraCommandTask extends ProgressTask {
    public final static String TAG = CameraCommandTask.class.getSimpleName();

    public CameraCommand command;
    public String address;
    public Context context;

    // Progress and results are only type-checked here, not handled.
    @Override
    public void onProgressUpdate(Object progress) {
        // A progress value that is not an Integer throws ClassCastException here; null passes.
        Integer value = (Integer)progress;
    }

    @Override
    public void onPostExecute(Object result) {
        BinaryResponse response = (BinaryResponse)result;
    }

}
