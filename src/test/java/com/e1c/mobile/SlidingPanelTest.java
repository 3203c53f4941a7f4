/*
 * Checks SlidingPanel's animated moves by building a panel in App's content frame and running the
 * main looper for a second after each call, so every animation ends. Sliding out and in, switching
 * pages and resizing are judged by the container's final position and size and by the isSliding
 * and isAnimating flags.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SlidingPanelTest {

    private static SlidingPanel panel(boolean leftAligned, boolean alignBottom) {
        App app = Robolectric.buildActivity(App.class).setup().get();
        FrameLayout parent = (FrameLayout) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
        // The tests expect 300 as the first page's width and 200 after switching pages.
        SlidingPanel panel = new SlidingPanel(app, parent, 300, 200, 400, leftAligned, alignBottom);
        idle();
        return panel;
    }

    private static void idle() {
        // One second of looper time outlasts the 250 ms animations, so each call has settled
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void slideOutAndInEndsAtTheSide() {
        SlidingPanel panel = panel(false, false);
        int parentWidth = panel.parentView.getWidth();
        // A right-aligned panel sliding out ends with its left edge at the parent's width, fully
        // off screen; isSliding is true while it moves and isAnimating false once done.
        panel.slide(false, 250);
        assertTrue(SlidingPanel.isSliding(panel));
        idle();
        assertEquals(parentWidth, panel.container.getX(), 0f);
        assertFalse(SlidingPanel.isAnimating(panel));

        panel.slide(true, 250);
        idle();
        // Sliding back in puts the 300-wide panel flush with the right edge, e.g. a 480 parent
        // gives x = 180, and clears isSliding.
        assertEquals(parentWidth - 300, panel.container.getX(), 0f);
        assertFalse(SlidingPanel.isSliding(panel));
    }

    @Test
    public void pageSwitchAndResizeEndAtTheNewSize() {
        SlidingPanel panel = panel(true, true);
        int bottom = panel.parentView.getHeight();
        panel.switchPage(true, 250);
        idle();
        assertEquals(200, panel.container.getWidth());
        assertEquals(0f, panel.container.getX(), 0f);
        assertEquals(View.GONE, panel.firstView.getVisibility());
        assertEquals(View.VISIBLE, panel.secondView.getVisibility());

        panel.resize(250, 250);
        idle();
        assertEquals(250, panel.container.getHeight());
        // Bottom-aligned: after resizing to 250 the panel's bottom stays on the parent's bottom,
        // so y = bottom - 250, and the list markers end up 250 apart.
        assertEquals(bottom, panel.container.getY() + 250, 0f);
        assertEquals(250, panel.listBottom.position - panel.listTop.position);
        assertFalse(SlidingPanel.isAnimating(panel));
    }
}
