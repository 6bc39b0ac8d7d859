/*
 * Shows a full-screen portrait camera preview, reads a QR code from it and returns the code's text
 * as the activity result. On every resume onResume checks the camera permission. When it is
 * missing, it requests it with request code 1, first through a rationale alert when the platform
 * asks for one. onRequestPermissionsResult then starts the preview on a grant or finishes on a
 * denial. startCameraPreview builds a QR-only detector and a camera source that feeds it, starts
 * the camera once the surface exists, and finishes with the first decoded value. The surface
 * callback and onStop share the cameraSource field, and each releases it and sets it to null.
 */
package com.fenvotor.android.controller.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.base.BaseActivity;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import app.log.AppLogger;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.LOLLIPOP  )
public class QRCodeReaderActivity2 extends BaseActivity{

    /**
     * Keeps a reference to this instance so the anonymous callbacks below can pass the activity as
     * a Context.
     */
    public QRCodeReaderActivity2 activity = this;

    public SurfaceView cameraView = null;

    public BarcodeDetector barcodeDetector = null;

    public CameraSource cameraSource = null;

    @Override
    public int getPreferredOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        AppLogger.log(activity, "QRCodeReaderActivity2", "onCreate");

        // Comes before super.onCreate and setContentView, because window features must be
        // requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(LayoutIds.activity_qr_code_reader2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 1 is handled, matching the code onResume passes to requestPermissions,
        // and other codes are ignored.
        switch (requestCode) {
            case 1:
                // If the request is cancelled (result arrays are empty) close the activity:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startCameraPreview();
                } else {
                    finish();
                }
                break;
        }
    }

    public void startCameraPreview() {

        // Inflating the layout again creates a fresh SurfaceView, so the callback added below sees
        // its surfaceCreated even when the preview is started a second time.
        setContentView(LayoutIds.activity_qr_code_reader2);


        cameraView = (SurfaceView)findViewById(ViewIds.camera_view);


        // Restricting the formats to QR_CODE means other barcode types never reach the processor.
        barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();

        // configure the camera source for the barcode detector
        // Connects the detector to the camera source so that preview frames flow into it.
        CameraSource cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .build();
        // The local variable shadows the field, so it is stored here to make it reachable from the
        // surface callback and onStop.
        this.cameraSource = cameraSource;

        AppLogger.log(getApplicationContext(), "TAG", "getting cameraView");


        if (cameraView != null && cameraView.getHolder() != null) {
            cameraView
                    .getHolder().addCallback(
                    new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceCreated(SurfaceHolder surfaceHolder) {
                            try {
                                AppLogger.log(getApplicationContext(), "TAG", "starting source");
                                // Reads the field through the outer instance because
                                // surfaceDestroyed or onStop may already have released it and set
                                // it to null.
                                if (QRCodeReaderActivity2.this.cameraSource != null) {
                                    // CameraSource.start needs the CAMERA permission, so without
                                    // it the surface stays blank rather than throwing.
                                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        // the camera cannot be started without permission
                                        return;
                                    }
                                    QRCodeReaderActivity2.this.cameraSource.start(cameraView.getHolder());
                                }

                            } catch (IOException e) {
                                AppLogger.log(getApplicationContext(), "TAG", "CAMERA SOURCE");
                            }
                        }

                        @Override
                        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        }

                        @Override
                        public void surfaceDestroyed(SurfaceHolder holder) {
                            // Nulling after release keeps onStop, which has the same guard, from
                            // releasing the same source twice.
                            if (QRCodeReaderActivity2.this.cameraSource!=null){
                                QRCodeReaderActivity2.this.cameraSource.release();
                                QRCodeReaderActivity2.this.cameraSource = null;
                            }
                        }
                    }
            );
        }

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> barcodes = detections.getDetectedItems();

                // valueAt(0) is the entry with the smallest key in the sparse array, and only that
                // one code is returned even when several are detected.
                if (barcodes.size() != 0) {
                    AppLogger.log(activity, "QRCodeReaderActivity2", "QR Code Received: "+barcodes.valueAt(0).rawValue);

                    Intent returnIntent = new Intent();
                    // The caller must read the result with this same string-resource key.
                    returnIntent.putExtra(getResources().getString(
                            StringResources.qr_code_activity_result_key),
                            barcodes.valueAt(0).rawValue);

                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();

                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so granting the permission in settings and returning starts the
        // preview without a new request.
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // This is true when the user has denied the request before without blocking further
            // prompts, so the alert explains the need before asking again.
            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)){

                showAlert(getString(StringResources.label_alert_camera_permission_required_title), getString(StringResources.label_alert_camera_permission_required_message), new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
                    }

                });

            } else {
                androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
            }

        } else {
            startCameraPreview();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing here frees the camera whenever the activity leaves the screen, and onResume
        // builds a new source.
        if (cameraSource!=null){
            cameraSource.release();
            cameraSource = null;
        }
    }
}
