package engine.core;

/**
 * Where a barcode result was read from: the camera preview the scanner decodes.
 */
public interface BarcodeSource {
}
