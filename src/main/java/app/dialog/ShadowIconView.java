/*
 * Draws an icon inset by padding, with two whitened, blurred bitmaps of the same icon behind it.
 * refreshShadow runs on every size change or icon change. It rebuilds both bitmaps at the view's
 * size through blurInto, which draws the icon and blurs it in place with a shared RenderScript
 * blur. setOffset maps an offset through an easing curve to a scale, a pair of complementary
 * alphas and a vertical shift, then requests a redraw.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import app.ref.MathUtils;
import app.util.text.StringUtils;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * Icon view that draws two whitened, blurred copies of its icon behind the
 * icon itself and cross-fades between them as the offset changes.
 */
public final class ShadowIconView extends ImageView {
  /**
   * Shared across all instances; it lazily creates the static renderScript and blurScript fields.
   */
  public static final BlurScriptHolder helper =
      new BlurScriptHolder();
  public static final FastOutSlowInInterpolator interpolator =
      new FastOutSlowInInterpolator();

  public final float blurRadius;
  public float glowRadius;
  public int shadowAlpha;
  public int glowAlpha;
  public int padding;
  public float shiftMin;
  public float shiftMax;
  public float verticalShift;
  public float minScale;

  public Drawable icon;
  public Bitmap shadowBitmap;
  public Bitmap glowBitmap;
  public final Rect iconBounds;
  public final RectF viewBounds;
  public final Paint paint;

  // interpolated offset, 0 to 1
  public float offset;

  /**
   * Prepare to fill the icon shadow view with the given icon drawable
   *
   * @param context The application context
   * @param icon The image drawable to render
   * @param blur The blur radius to use (0 - 25)
   */
  public ShadowIconView(Context context, Drawable icon, float blur) {
    super(context);
    if (context == null) {
      throw new NullPointerException("context");
    }
    if (icon == null) {
      throw new NullPointerException("drawable");
    }
    blurRadius = blur;
    shadowAlpha = 0xFF;
    glowAlpha = 0xFF;
    shiftMin = 8;
    shiftMax = 16;
    minScale = .85f;

    // For example, a blur of 9 gives a glow radius of about 3.0 and a padding of 9 px.
    glowRadius = blurRadius * .3333f;
    padding = (int)(blurRadius);

    iconBounds = new Rect();
    viewBounds = new RectF();
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // At this point the view has no size, so refreshShadow returns early; the bitmaps are first
    // built in onSizeChanged.
    setIcon(icon);

    // add 500 to the red, green and blue channels so the copies are drawn
    // white, keeping the icon's alpha
    final ColorMatrix glowMatrix = new ColorMatrix();
    glowMatrix.set(
        new float[] {
            1,0,0,0,500,
            0,1,0,0,500,
            0,0,1,0,500,
            0,0,0,1,  0
        });
    paint.setColorFilter(new ColorMatrixColorFilter(glowMatrix));
  }

  @Override
  public void onDraw(final Canvas canvas) {
    if (canvas == null) {
      throw new NullPointerException("canvas");
    }
    super.onDraw(canvas);

    // The bitmaps are drawn under a saved canvas state, so the translation does not move the icon
    // drawn afterwards.
    int save = canvas.save();
    canvas.translate(viewBounds.left, viewBounds.top + verticalShift);
    paint.setAlpha(glowAlpha);
    canvas.drawBitmap(shadowBitmap, 0, 0, paint);
    paint.setAlpha(shadowAlpha);
    canvas.drawBitmap(glowBitmap, 0, 0, paint);
    canvas.restoreToCount(save);

    if (icon != null) {
      icon.draw(canvas);
    }
  }

  @Override
  public void onSizeChanged(
      final int w,
      final int h,
      final int oldw,
      final int oldh) {
    // Insets the icon by padding on every side. For example, w=100, h=100 and padding 9 give (9,
    // 9, 91, 91).
    iconBounds.set(
        padding,
        padding,
        w - padding,
        h - padding);
    viewBounds.set(
        0,
        0,
        w,
        h);

    if (icon != null) {
      icon.setBounds(iconBounds);
    }

    // Rebuilds both bitmaps at the new size, because their dimensions come from viewBounds.
    refreshShadow();
  }

  public final void setIcon(final Drawable drawable) {
    icon = drawable;
    if (icon != null) {
      icon.setBounds(iconBounds);
    }
    refreshShadow();
  }

  public final Drawable getIcon() {
    return icon;
  }

  public final void refreshShadow() {
    // Skips work until the first layout gives the view a width.
    if (icon == null || viewBounds.width() == 0) {
      return;
    }

    // New bitmaps are allocated on every refresh, replacing the previous ones.
    shadowBitmap = Bitmap.createBitmap(
        (int) viewBounds.width(),
        (int) viewBounds.height(),
        Bitmap.Config.ARGB_8888);
    glowBitmap = Bitmap.createBitmap(
        (int) viewBounds.width(),
        (int) viewBounds.height(),
        Bitmap.Config.ARGB_8888);

    // One canvas is reused for both bitmaps; blurInto re-targets it with setBitmap.
    Canvas target = new Canvas();

    blurInto(
        shadowBitmap,
        target,
        blurRadius);
    blurInto(
        glowBitmap,
        target,
        glowRadius);
  }

  /**
   * Draw the icon into the given bitmap and blur it in place.
   *
   * @param bitmap The bitmap to draw and blur into
   * @param canvas The canvas used for drawing
   * @param blurRadius The blur radius, clamped to 0 - 25
   */
  public final void blurInto(
      final Bitmap bitmap,
      final Canvas canvas,
      final float blurRadius) {
    canvas.setBitmap(bitmap);
    // After onSizeChanged, iconBounds.left and iconBounds.top equal padding, so this translation
    // is (0, 0).
    canvas.translate(padding - iconBounds.left, padding - iconBounds.top);
    if (icon != null) {
      icon.draw(canvas);
    }

    RenderScript renderScript = helper.getRenderScript(getContext());
    ScriptIntrinsicBlur blurScript = helper.getBlurScript(getContext());
    // The blur writes into a separate allocation of the same type, and the result is copied back
    // into the bitmap.
    Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
    Allocation tmpOut = Allocation.createTyped(renderScript, input.getType());
    blurScript.setRadius(MathUtils.clamp(blurRadius, 0, 25));
    blurScript.setInput(input);
    blurScript.forEach(tmpOut);
    tmpOut.copyTo(bitmap);
    // Both allocations are destroyed after each call to release their native memory.
    input.destroy();
    tmpOut.destroy();
  }

  public final void setOffset(final float offset) {
    // The offset is clamped to the range 0 to 1 before easing, so out-of-range input behaves like
    // the nearest end.
    this.offset = interpolator.getInterpolation(
        MathUtils.clamp(offset, 0, 1));
    // Scale goes from 1.0 at an eased offset of 0 down to minScale (0.85) at 1. For example, 0.5
    // gives 0.925.
    float scale = minScale + (1 - minScale) * (1 - this.offset);
    setScaleX(scale);
    setScaleY(scale);

    // The two alphas always sum to 255. For example, an eased offset of 0.5 gives 127 and 128.
    shadowAlpha = (int) (0xFF * this.offset);
    glowAlpha = 0xFF - shadowAlpha;

    verticalShift = StringUtils.interpolate(
        1,
        this.offset,
        shiftMax,
        shiftMin);
    // Schedules a redraw on the next animation frame, so the new alphas and shift take effect.
    postInvalidateOnAnimation();
  }

  public final float getOffset() {
    return offset;
  }

  /**
   * Static, so one RenderScript context and one blur script are shared by every instance.
   */
  public static RenderScript renderScript;
  public static ScriptIntrinsicBlur blurScript;

  public static final class BlurScriptHolder {
    private BlurScriptHolder() {
    }

    public RenderScript getRenderScript(Context context) {
      if (context == null) {
        throw new NullPointerException("context");
      }

      if (renderScript == null) {
        // Created from the application context, so the cached context is not tied to any single
        // activity.
        renderScript = RenderScript.create(
            context.getApplicationContext());
      }

      return renderScript;
    }

    public ScriptIntrinsicBlur getBlurScript(Context context) {
      if (context == null) {
        throw new NullPointerException("context");
      }

      if (blurScript == null) {
        RenderScript renderScript = getRenderScript(context);
        // U8_4 matches the four 8-bit channels of the ARGB_8888 bitmaps being blurred.
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
      }

      return blurScript;
    }
  }
}
