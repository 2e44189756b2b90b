package com.facebook.shimmer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/** Stand-in for Facebook's ShimmerFrameLayout (served only as an AAR): its content pulses while the shimmer runs. */
public class ShimmerFrameLayout extends FrameLayout {
    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startShimmer() {
        // Runs only when called, fading the whole layout, while the real ShimmerFrameLayout starts
        // by itself and sweeps a highlight across its content.
        Animation pulse = new AlphaAnimation(1f, 0.3f);
        pulse.setDuration(1200);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        startAnimation(pulse);
    }

    public void stopShimmer() {
        clearAnimation();
    }
}
