/*
 * Pairs a BarcodeSource with the Barcode result type of BarcodeBase and stores the source in a
 * public final field.
 */
package barcode.parcel;

import barcode.BarcodeBase;
import engine.core.BarcodeSource;

import com.google.android.gms.vision.barcode.Barcode;

public final class BarcodeResult extends BarcodeBase<Barcode> {

    public final BarcodeSource source;

    public BarcodeResult(BarcodeSource barcodeSource, BarcodeOptions barcodeScanner) {
        source = barcodeSource;
    }
}
