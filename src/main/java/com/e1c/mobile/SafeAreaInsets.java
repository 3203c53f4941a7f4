/*
 * Snapshot of the safe area of the activity window: the window width and height, an inset for each
 * side, and the IME bottom inset stored in displayCutout. The no-argument constructor gives an
 * all-zero snapshot. The other constructor builds one from WindowInsetsCompat, taking each side as
 * the larger of the system-bar inset and the display cutout safe inset. equals compares all seven
 * fields.
 */
package com.e1c.mobile;

import android.graphics.Rect;
import android.os.Build;

import androidx.core.graphics.Insets;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.window.layout.WindowMetricsCalculator;

public final class SafeAreaInsets {

    public       int left;
    public       int top;
    public       int right;
    public       int bottom;
    public final int width, height;
    public final int displayCutout;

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
        // Instances of different classes never compare equal, and neither does null.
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

    public SafeAreaInsets(App activity, WindowInsetsCompat insets) {
        // The bounds come from WindowMetricsCalculator for the current window, so width and height
        // describe the window rather than the insets.
        Rect rect = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity).getBounds();

        boolean imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
        Insets systemBars  = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Stays 0 unless the IME is visible.
        this.displayCutout  = imeVisible ? insets.getInsets(WindowInsetsCompat.Type.ime()).bottom : 0;

        this.width  = rect.width();
        this.height = rect.height();

        // These system-bar insets stand as the result when the insets report no cutout.
        this.left   = systemBars.left;
        this.top    = systemBars.top;
        this.right  = systemBars.right;
        this.bottom = systemBars.bottom;

        DisplayCutoutCompat cutout = insets.getDisplayCutout();

        if (cutout != null) {
            // Below API 28 the cutout values are 0, so the insets from systemBars stand.
            int apiVersion = Build.VERSION.SDK_INT;
            int cutoutLeft = apiVersion >= Build.VERSION_CODES.P ? cutout.getSafeInsetLeft() : 0;
            int cutoutTop = apiVersion >= Build.VERSION_CODES.P ? cutout.getSafeInsetTop() : 0;
            int cutoutRight = apiVersion >= Build.VERSION_CODES.P ? cutout.getSafeInsetRight() : 0;
            int cutoutBottom = apiVersion >= Build.VERSION_CODES.P ? cutout.getSafeInsetBottom() : 0;
            // A status bar top of 24 with a cutout safe top of 80 gives top 80; a cutout value of
            // 0 leaves 24.
            this.left = Math.max(systemBars.left, cutoutLeft);
            this.top = Math.max(systemBars.top, cutoutTop);
            this.right = Math.max(systemBars.right, cutoutRight);
            this.bottom = Math.max(systemBars.bottom, cutoutBottom);
        }
    }
}
