/*
 * Extends the camera Wi-Fi settings screen so it shows the entered network as a scannable Wi-Fi QR
 * code. onCreateView binds the image, text and container views, then replays the last stored
 * ssid2, password2 and cameraSettings through onSettingsEdited. Each edit stores the values and
 * runs validateSettings. Its callback either draws the code and shows the container, or hides it
 * behind an explanatory text. drawQrCode builds the escaped WIFI payload and rasterises a ZXing
 * BitMatrix sized to a fraction of the display width.
 */
package app.camera.wifi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;

import app.base.BaseActivity;
import app.camera.session.WifiEncryption;
import app.dialog.OkDialog;
import app.ids.Dimens;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;

import com.fenvotor.android.view.CCView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class WirelessQrCodeFragment extends CameraWifiSettingsFragment {
  /**
   * Returned by getLogTag so this subclass logs under its own simple class name.
   */
  public static final String TAG2 = WirelessQrCodeFragment.class.getSimpleName();

  public ImageView qrCodeImage;
  public TextView bottomText;
  public PercentRelativeLayout imageContainer;

  /**
   * Latest values given to onSettingsEdited, kept so that onCreateView can redraw the same code
   * after the view is recreated; they are null before any edit.
   */
  public String ssid2;
  public String password2;
  public WifiEncryption cameraSettings;

  /**
   * When true, a failed validation of a non-empty SSID and password also opens an error dialog; by
   * default only the text changes.
   */
  public boolean saveOnSuccess = false;

  @Override
  public String getLogTag() {
    return TAG2;
  }

  @Override
  public int getHeaderLayoutId() {
    return LayoutIds.camera_wireless_settings_qr_header;
  }

  @Override
  public int getLayoutId() {
    return LayoutIds.camera_wireless_settings_qr;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    qrCodeImage = view.findViewById(ViewIds.qrCodeImage);
    bottomText = view.findViewById(ViewIds.bottomText);
    imageContainer = view.findViewById(ViewIds.imageContainer);
    requireActivity().setTitle(getString(StringResources.wireless_settings));

    CCView.skin(bottomText);

    // Must run after the three view lookups, because the validation callback writes to bottomText
    // and imageContainer.
    onSettingsEdited(ssid2, password2, cameraSettings);

    return view;
  }

  public static void drawQrCode(WirelessQrCodeFragment anActivity, String ssid, String password,
      WifiEncryption cameraSettings) {
    // Needs qrCodeImage bound, so it only works after onCreateView; a null bitmap from an encoding
    // failure clears the image.
    anActivity.qrCodeImage.setImageBitmap(drawQrCode(anActivity.getContext(), ssid, password, cameraSettings));
  }

  /**
   * The code as a bitmap (the add flow's Wi-Fi step shows it too); null when it cannot be encoded.
   */
  public static Bitmap drawQrCode(Context context, String ssid, String password,
      WifiEncryption cameraSettings) {

    // Wi-Fi network QR payload: SSID, security type, password
    String strCameraName = String.format("WIFI:S:%s;T:%s;P:%s;", escapeWifiQr(ssid),
        WifiEncryption.getLabel(context, cameraSettings), escapeWifiQr(password));

    // The system display width is scaled by the dimension fraction, and the compound assignment
    // truncates back to int, e.g. 1080 px times 0.6 gives 648.
    int width = Resources.getSystem().getDisplayMetrics().widthPixels;
    width *= context
        .getResources()
        .getFraction(Dimens.qr_code_screen_width_percent, 1, 1);
    QRCodeWriter qrCodeWriter = new QRCodeWriter();
    try {
      // Passing width twice requests a square code, and ZXing may return a larger matrix when the
      // content needs more modules than fit.
      BitMatrix bitMatrix =
          qrCodeWriter.encode(strCameraName, BarcodeFormat.QR_CODE, width, width);
      // The bitmap is sized from the matrix rather than from the requested width, so a larger
      // matrix is drawn in full.
      int width2 = bitMatrix.getWidth();
      int height = bitMatrix.getHeight();
      // RGB_565 carries no alpha, which is enough for pure black and white pixels.
      Bitmap bmp = Bitmap.createBitmap(width2, height, Bitmap.Config.RGB_565);
      for (int i = 0; i < width2; i++) {
        for (int j = 0; j < height; j++) {
          bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
        }
      }
      return bmp;
    } catch (WriterException e) {
      e.printStackTrace();
      // On an encoding failure the image is cleared (null) so that no stale code for older settings
      // stays visible.
      return null;
    }
  }

  /**
   * Prefixes backslash, semicolon, comma, colon and double quote with a backslash so they cannot
   * end a field early, e.g. "a;b" becomes "a\;b". A null input stays null, and String.format then
   * writes it as the text "null".
   */
  private static String escapeWifiQr(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder escaped = new StringBuilder();
    for (char c : value.toCharArray()) {
      if (c == '\\' || c == ';' || c == ',' || c == ':' || c == '"') {
        escaped.append('\\');
      }
      escaped.append(c);
    }
    return escaped.toString();
  }

  @Override
  public boolean loadModel(Bundle bundle) {
    // The inherited retrieved flag is set before delegating, so it is already true while
    // super.loadModel runs.
    retrieved = true;
    return super.loadModel(bundle);
  }

  @Override
  public void onSettingsEdited(String ssid, String password, WifiEncryption encryption) {
    // Stored before validation, so a later onCreateView redraws these values even if validation
    // fails.
    ssid2 = ssid;
    password2 = password;
    cameraSettings = encryption;
    // Captured because inside the anonymous callback "this" would refer to the SaveCallback, not
    // the fragment that static drawQrCode needs.
    WirelessQrCodeFragment anActivity = this;
    validateSettings(ssid, password, encryption, new SaveCallback() {
      @Override
      public void onResult(boolean success, String message, String message2) {
        if (success) {
          drawQrCode(anActivity, ssid, password, encryption);
          bottomText.setText(requireContext().getString(
              StringResources.sCameraWirelessSettings_QR_Text_On));
          imageContainer.setVisibility(View.VISIBLE);
        } else {
          bottomText.setText(requireContext().getString(
              StringResources.sCameraWirelessSettings_QR_Text_Off));
          imageContainer.setVisibility(View.GONE);
          // The dialog appears only for a non-empty SSID and password with saveOnSuccess set; an
          // empty password hides the code silently.
          if (ssid != null && password != null && ssid.length() > 0 && password.length() > 0
              && saveOnSuccess) {

            // Assumes the hosting activity is a BaseActivity, otherwise the cast throws.
            OkDialog.showOkDialog((BaseActivity) getActivity(), message, message2,
                null);
          }
        }
      }
    });
  }

}
