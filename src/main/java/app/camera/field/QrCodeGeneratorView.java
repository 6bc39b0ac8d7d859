/*
 * Shows a QR code bitmap in a layout-backed view. The bitmap is held in a static field set through
 * setImage, and initialize looks up the image and help-line views, colors the help line with the
 * border color, and puts the stored bitmap into the image view.
 */
package app.camera.field;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

public class QrCodeGeneratorView extends CCView {

    public ImageView qrCodeImage;
    public RelativeLayout helpLine;
    /**
     * Shared by every instance; setImage must be called before initialize, because the bitmap is
     * only read there.
     */
    public static Bitmap qrCodeBitmap;

    protected QrCodeGeneratorView()
    {
        super(null);
    }

    /** Inflated from a layout (activity_qr_code_generator). */
    public QrCodeGeneratorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    static public void setImage(Bitmap bitmap) {
        qrCodeBitmap = bitmap;
    }

    @Override
    public int layoutRes() {
        return LayoutIds.qr_code_generator_view;
    }

    @Override
    public void initialize(Configuration configuration)
    {
        super.initialize(configuration);

        qrCodeImage = (ImageView) findViewById(ViewIds.qrCodeImage);

        CCTextView description = (CCTextView) findViewById(ViewIds.description);

        helpLine = (RelativeLayout) findViewById(ViewIds.helpLine);
        helpLine.setBackgroundColor(BorderColor());

        // If no bitmap was stored, null is passed and the image view shows nothing.
        qrCodeImage.setImageBitmap(qrCodeBitmap);
    }
}
