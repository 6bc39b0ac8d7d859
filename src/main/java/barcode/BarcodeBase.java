package barcode;

/**
 * Base of a barcode scan result whose decoded value is of type T (the Mobile Vision Barcode).
 */
public abstract class BarcodeBase<T> {
}
