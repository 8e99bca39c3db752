// Stand-in for the EasingInterpolator library's Ease, which no registry here serves:
// only the curve that MainActivity asks for.
package com.daasuu.ei;

public enum Ease {
    QUAD_IN_OUT
}
