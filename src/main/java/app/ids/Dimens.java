package app.ids;

/**
 * A table of identifiers. The one value here is not the percentage itself; the percentage is
 * whatever this identifier resolves to.
 */
public final class Dimens {
  /** Use this value to determine how large the QR code will be in relation to the screen width. */
  public static final int qr_code_screen_width_percent;

  static {
    // This is the only assignment. Being non-constant, readers pick up a change without being
    // recompiled.
    qr_code_screen_width_percent = 2131296256;
  }
}
