package app.dialog;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the live camera preview and sends each frame to frameCallback. The caller owns the camera;
 * this view never releases it.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    public Camera camera;
    public Camera.PreviewCallback frameCallback;
    public Camera.AutoFocusCallback previewFocusCallback;
    public SurfaceHolder holder;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback frameCallback, Camera.AutoFocusCallback focusCallback)
    {
        super(context);
        this.camera = camera;
        this.frameCallback = frameCallback;
        this.previewFocusCallback = focusCallback;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        this.holder = getHolder();
        this.holder.addCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        // The Surface has been created, now tell the camera where to draw the preview.
        try
        {
            this.camera.setPreviewDisplay(holder);
        }
        catch (Exception e)
        {
            if (e.getMessage() != null)
                Log.d("DBG", "Error setting camera preview: " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Stops only the preview; the camera stays open for its owner.
        this.camera.stopPreview();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        // Make sure to stop the preview before changing it.

        if (this.holder.getSurface() == null)
        {
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try
        {
            this.camera.stopPreview();
        }
        catch (Exception e)
        {
            // ignore: tried to stop a non-existent preview
        }

        // start preview with new settings
        try
        {
            // Rotates the preview 90 degrees for portrait display, regardless of the device's
            // actual rotation.
            this.camera.setDisplayOrientation(90);

            this.camera.setPreviewDisplay(this.holder);
            this.camera.setPreviewCallback(this.frameCallback);

            this.camera.startPreview();
            // Autofocus is asked for again each time the surface changes, after the preview has
            // restarted.
            this.camera.autoFocus(this.previewFocusCallback);
        }
        catch (Exception e)
        {
            if (e.getMessage() != null)
                Log.d("DBG", "Error starting camera preview: " + e.getMessage());
        }
    }
}
