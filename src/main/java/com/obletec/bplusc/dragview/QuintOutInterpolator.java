/*
 * Quintic ease-out f(t) = (t - 1)^5 + 1, which moves fast at first and flattens near the end:
 * f(0.5) = 0.96875.
 */
package com.obletec.bplusc.dragview;

import android.view.animation.Interpolator;

final class QuintOutInterpolator implements Interpolator {
	@Override
    public float getInterpolation(float input) {
        input -= 1.0f;
        return input * (input * input * input * input) + 1;
    }
}
