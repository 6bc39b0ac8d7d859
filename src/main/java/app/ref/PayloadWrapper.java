package app.ref;

/**
 * Holds one payload so it can be passed where a DynamicAnimation.OnAnimationEndListener is expected.
 */
public final class PayloadWrapper implements androidx.dynamicanimation.animation.DynamicAnimation.OnAnimationEndListener {

    public final Payload payload;

    public PayloadWrapper(Payload payload)
    {
        this.payload = payload;
    }

    @Override
    public void onAnimationEnd(androidx.dynamicanimation.animation.DynamicAnimation animation, boolean canceled, float value, float velocity) {
        payload.onEnd();
    }
}
