/*
 * Interpolator on an exponential curve, normalized so that 0 maps to 0 and 1 maps to 1; x of 0.5
 * gives about 0.09.
 */
package com.e1c.mobile;

import android.view.animation.Interpolator;

public final class ExponentialInterpolator implements Interpolator {

    public final static float normalization = 1f / (float)(1d - Math.pow(100, -1f));

    public ExponentialInterpolator() {}

    @Override
    public final float getInterpolation(float x) {
         return 1f - (float)(1d - Math.pow(100, -(1f - x))) * normalization;
    }
}
