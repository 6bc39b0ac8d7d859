/*
 * Stand-in for Mobile Vision's BarcodeDetector (com.google.android.gms:play-services-vision,
 * which no registry serves). It decodes with zxing (com.google.zxing core): QR codes when the
 * formats include Barcode.QR_CODE, every format zxing reads when they are ALL_FORMATS (0).
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public final class BarcodeDetector extends Detector<Barcode> {

    private final int formats;
    private final MultiFormatReader reader = new MultiFormatReader();

    private BarcodeDetector(int formats) {
        this.formats = formats;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (formats != Barcode.ALL_FORMATS) {
            // Any mask other than ALL_FORMATS decodes only QR codes, whereas Mobile Vision decodes
            // each format the mask names.
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    public synchronized SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        if (bitmap == null || (formats != Barcode.ALL_FORMATS && (formats & Barcode.QR_CODE) == 0)) {
            return found;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            ResultPoint[] points = result.getResultPoints();
            Point[] corners = new Point[points != null ? points.length : 0];
            for (int i = 0; i < corners.length; i++) {
                corners[i] = new Point(Math.round(points[i].getX()), Math.round(points[i].getY()));
            }
            int format = result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? Barcode.QR_CODE : 0;
            // Gives at most one barcode, always under key 0, with format 0 for anything but a QR
            // code; Mobile Vision can return several barcodes per frame, each with its own format.
            found.append(0, new Barcode(format, result.getText(), result.getText(), 0, corners,
                    null, null, null, null, null, null, null, null, null, result.getRawBytes()));
        } catch (NotFoundException e) {
            // no barcode in this frame
        } finally {
            reader.reset();
        }
        return found;
    }

    public static class Builder {
        private int formats = Barcode.ALL_FORMATS;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
