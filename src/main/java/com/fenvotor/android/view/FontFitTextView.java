/*
 * Shrinks a text view's font so its whole text fits on one line in the available width. The view
 * remembers the largest size ever set. Each refit measures with a copy of the view's paint, first
 * at that largest size and, if the text is too wide, by binary search down to 2 pixels, then
 * applies the result in pixels. Refits run on measure, on size change and on text change.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

public class FontFitTextView extends CCTextView {
    public Paint paint;
    public float maxTextSize;

    public FontFitTextView(Context context) {
        super(context);

        initState();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initState();
    }

    /**
     * Runs after the superclass constructor, which can already call setTextSize and onTextChanged.
     * Those calls return early in fitTextToWidth while the width is 0, before they touch the
     * still-null paint.
     */
    public final void initState() {
        paint = new Paint();

        paint.set(getPaint());

        maxTextSize = getTextSize();
    }

    /**
     * Keeps maxTextSize as the largest pixel size ever applied. The smaller sizes that
     * fitTextToWidth sets do not lower it, so the text can grow back when room returns.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);

        this.maxTextSize = Math.max(getTextSize(), this.maxTextSize);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);

        this.maxTextSize = Math.max(getTextSize(), this.maxTextSize);
    }

    /**
     * Takes the full width from the spec whatever its mode, and keeps the height that super
     * measured.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int height = getMeasuredHeight();

        fitTextToWidth(getText().toString(), parentWidth);

        setMeasuredDimension(parentWidth, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            fitTextToWidth(getText().toString(), w);
        }
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start,
                              final int lengthBefore, final int lengthAfter) {
        fitTextToWidth(text.toString(), getWidth());
    }

    public final void fitTextToWidth(String text, int parentWidth) {
        if (parentWidth <= 0 || text.isEmpty()) {
            return;
        }

        int targetWidth = parentWidth - getPaddingLeft() - getPaddingRight();

        if (targetWidth <= 2) {
            return;
        }

        paint.set(getPaint());

        paint.setTextSize(maxTextSize);

        // If the text fits at the largest size, restores that size and skips the search.
        if (paint.measureText(text) <= targetWidth) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);

            return;
        }

        float minTextSize = 2;
        float maxTextSize = this.maxTextSize;

        // Invariant: the text measured at minTextSize fits, or minTextSize is the 2-pixel floor,
        // and at maxTextSize it does not fit. The loop halves the gap until it is 0.5 or less.
        // Example: from 2 and 40 it tries 21 first, and seven rounds follow in all.
        while (maxTextSize - minTextSize > 0.5f) {
            float currentTextSize = (minTextSize + maxTextSize) / 2f;

            paint.setTextSize(currentTextSize);

            if (paint.measureText(text) >= targetWidth) {
                maxTextSize = currentTextSize;
            } else {
                minTextSize = currentTextSize;
            }
        }

        setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
    }
}
