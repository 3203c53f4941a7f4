/*
 * Checks UIView.animateTo and the animation classes behind it: bounds, background colour and
 * border colour reach their targets, and each non-zero handle is reported once through
 * UIView.NativeOnAnimationEnd with a finished flag. The view is a 100x50 child of a UIView inside
 * App's content frame, and the log is cleared after setup so only animation reports are counted.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.e1c.mobile.host.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ViewAnimationTest {

    private static UIView view() {
        App app = Robolectric.buildActivity(App.class).setup().get();
        UIView root = new UIView(app);
        ((ViewGroup) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0)).addView(root);
        UIView view = new UIView(app);
        root.addView(view);
        view.setBounds(0, 0, 100, 50);
        Platform.calls.clear();
        return view;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int ends(String line) {
        return Collections.frequency(Platform.calls, "UIView.NativeOnAnimationEnd(" + line + ")");
    }

    @Test
    public void animationEndsAtTheSetsValuesAndReportsEachHandleOnce() {
        UIView view = view();
        // A 300 ms animation to bounds 20, 30, 220, 130, a green background and a red border,
        // under handles 11, 12 and 13; each must be reported finished exactly once.
        view.animateTo(300, 11, 20, 30, 220, 130, 12, 0xFF00FF00, 13, 0xFFFF0000);
        idle(1000);

        assertEquals(new Rect(20, 30, 220, 130), new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
        assertEquals(0xFF00FF00, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(0xFFFF0000, view.border.getColor());
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(ends("11, true"), ends("12, true"), ends("13, true")));
        // Exactly three log lines, so nothing else reaches the native side.
        assertEquals(3, Platform.calls.size());
    }

    @Test
    public void aNewAnimationCancelsTheRunningOne() {
        UIView view = view();
        view.animateTo(300, 21, 20, 30, 220, 130, 0, 0, 0, 0);
        // Starting 22 before 21 ends cancels 21, reported first with false; handles 0 report
        // nothing, and the view ends at 22's bounds, right edge 10.
        view.animateTo(300, 22, 0, 0, 10, 10, 0, 0, 0, 0);
        idle(1000);

        assertEquals(Arrays.asList("UIView.NativeOnAnimationEnd(21, false)", "UIView.NativeOnAnimationEnd(22, true)"), Platform.calls);
        assertEquals(10, view.getRight());
    }

    @Test
    public void colorsInterpolateAlphaUnsignedAndStillEdgesKeepTheirValue() {
        UIView view = view();
        // Alpha is interpolated as an unsigned byte: 0 to 255 at t = 0.5 gives 127 = 0x7F with
        // black kept; the border goes from 0 to 255 at 0.25, giving 63 = 0x3F with white kept.
        new ColorFadeAnimation(0, 0xFF000000, view).applyTransformation(0.5f, null);
        assertEquals(0x7F000000, ((ColorDrawable) view.getBackground()).getColor());
        new BorderColorAnimation(0x00FFFFFF, 0xFFFFFFFF, view).applyTransformation(0.25f, null);
        assertEquals(0x3FFFFFFF, view.border.getColor());

        // With only left = 5 and endRight = 200 set, halfway leaves left at 5 and right at its
        // existing 100.
        BoundsAnimation bounds = new BoundsAnimation();
        bounds.view = view;
        bounds.left = 5;
        bounds.endRight = 200;
        bounds.applyTransformation(0.5f, null);
        assertTrue(view.getLeft() == 5 && view.getRight() == 100);
    }
}
