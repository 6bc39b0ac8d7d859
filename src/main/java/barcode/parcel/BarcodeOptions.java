/*
 * Empty type with no members, passed to the BarcodeResult constructor.
 */
package barcode.parcel;

public final class BarcodeOptions {
}
