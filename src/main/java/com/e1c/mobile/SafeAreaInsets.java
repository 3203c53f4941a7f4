package com.e1c.mobile;

import android.graphics.Rect;
import android.os.Build;

/**
 * Safe-area insets plus screen size; equals compares all seven int fields.
 */
public final class SafeAreaInsets {

    public       int left;
    public       int top;
    public       int right;
    public       int bottom;
    public final int width, height;
    public final int displayCutout;

    /**
     * All-zero insets, size and cutout.
     */
    public SafeAreaInsets() {
        this.displayCutout = 0;
        this.left   = 0;
        this.top    = 0;
        this.right  = 0;
        this.bottom = 0;
        this.width  = 0;
        this.height = 0;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        final SafeAreaInsets other = (SafeAreaInsets) object;

        return (this.displayCutout == other.displayCutout) &&
               (this.left          == other.left) &&
               (this.top           == other.top) &&
               (this.right         == other.right) &&
               (this.bottom        == other.bottom) &&
               (this.width         == other.width) &&
               (this.height        == other.height);
    }

    public SafeAreaInsets(App activity, D.Z_2 insets) {
        Rect rect = f0.e_2.b.a(activity).a();

        D.X_2 impl       =  insets.a;
        boolean isTablet =  impl.o(8);
        w.c_2 i          =  impl.f(7);
        // Stays 0 unless impl.o(8) is true.
        this.displayCutout  = isTablet ? impl.f(8).d : 0;

        this.width  = rect.width();
        this.height = rect.height();

        this.left   = i.a;
        this.top    = i.b;
        this.right  = i.c;
        this.bottom = i.d;

        D.e_2 cutout = impl.e();

        // With a cutout, each side takes the larger of the two values; for example, inset 0 and
        // cutout 80 give 80.
        if (cutout != null) {
            // Below API 28 the cutout values are 0, so the insets from i stand.
            int apiVersion = Build.VERSION.SDK_INT;
            int cutoutLeft = apiVersion >= 28 ? D.d_2.d(cutout.a) : 0;
            int cutoutTop = apiVersion >= 28 ? D.d_2.f(cutout.a) : 0;
            int cutoutRight = apiVersion >= 28 ? D.d_2.e(cutout.a) : 0;
            int cutoutBottom = apiVersion >= 28 ? D.d_2.c(cutout.a) : 0;
            this.left = Math.max(i.a, cutoutLeft);
            this.top = Math.max(i.b, cutoutTop);
            this.right = Math.max(i.c, cutoutRight);
            this.bottom = Math.max(i.d, cutoutBottom);
        }
    }
}
