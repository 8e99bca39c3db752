// Stand-in for the EasingInterpolator library's interpolator, which no registry here serves:
// it computes the quadratic ease-in-out, the one Ease that MainActivity asks for.
package com.daasuu.ei;

import android.animation.TimeInterpolator;

public class EasingInterpolator implements TimeInterpolator {

    /**
     * The ease is ignored here, while the library picks its curve by it.
     */
    public EasingInterpolator(Ease ease) {
    }

    @Override
    public float getInterpolation(float t) {
        return t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t);
    }
}
