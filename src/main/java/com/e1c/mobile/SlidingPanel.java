package com.e1c.mobile;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A panel docked to the left or right edge of its parent, optionally to its bottom. Its container
 * holds two pages of different widths, the first being its list. The platform slides it out and in
 * (slide), switches pages (switchPage) and changes its height (resize), each animated over the given
 * ms.
 */
final class SlidingPanel implements Animation.AnimationListener {

    /** An edge of the list, in px from the container's top. */
    static final class Edge {
        int position;
    }

    final Context context;
    final View parentView;
    final View container;
    final View panelView;
    final View firstView;
    final View secondView;
    final boolean alignBottom;
    /** The container's layout size. */
    final ViewGroup.LayoutParams panelSize;
    final Edge listTop = new Edge();
    final Edge listBottom = new Edge();

    private final boolean leftAligned;
    private final int firstWidth;
    private final int secondWidth;
    private boolean secondPage;
    private Animation animation;

    SlidingPanel(App app, FrameLayout parent, int firstWidth, int secondWidth, int height,
                 boolean leftAligned, boolean alignBottom) {
        this.context = app;
        this.parentView = parent;
        this.firstWidth = firstWidth;
        this.secondWidth = secondWidth;
        this.leftAligned = leftAligned;
        this.alignBottom = alignBottom;
        final LinearLayout layout = new CustomLinearLayout(this, app);
        this.container = this.panelView = layout;
        this.firstView = new PanelListView(this);
        this.secondView = new FrameLayout(app);
        this.secondView.setVisibility(View.GONE);
        layout.addView(firstView, new LinearLayout.LayoutParams(firstWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(secondView, new LinearLayout.LayoutParams(secondWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(layout, new FrameLayout.LayoutParams(firstWidth, height,
                (leftAligned ? Gravity.LEFT : Gravity.RIGHT) | (alignBottom ? Gravity.BOTTOM : Gravity.TOP)));
        this.panelSize = layout.getLayoutParams();
        this.listBottom.position = height;
    }

    boolean isLeftAligned() {
        return leftAligned;
    }

    static boolean isSliding(SlidingPanel panel) {
        return panel.animation instanceof PositionAnimation && !panel.animation.hasEnded();
    }

    static boolean isAnimating(SlidingPanel panel) {
        return panel.animation != null && !panel.animation.hasEnded();
    }

    static void setSize(View view, int width, int height) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /** The list spans the container's height. */
    static void updateChildren(SlidingPanel panel) {
        panel.listBottom.position = panel.listTop.position + panel.container.getLayoutParams().height;
        panel.firstView.requestLayout();
    }

    /** Slides the panel in to its edge, or out beyond it. */
    void slide(boolean in, long duration) {
        final int width = panelSize.width;
        final float hidden = leftAligned ? -width : width;
        run(new PositionAnimation(this, in ? hidden : 0f, in ? 0f : hidden, width), duration);
    }

    /** Switches to the second page or back to the first; the container takes the page's width. */
    void switchPage(boolean second, long duration) {
        final int from = secondPage ? secondWidth : firstWidth;
        final int to = second ? secondWidth : firstWidth;
        final float x = container.getX();
        secondPage = second;
        firstView.setVisibility(View.VISIBLE);
        secondView.setVisibility(View.VISIBLE);
        run(new PanelSlideAnimation(this, to, from, x, x + container.getWidth(), second ? 0 : 1), duration);
    }

    /** Changes the panel's height; a bottom-aligned panel keeps its bottom edge. */
    void resize(int height, long duration) {
        run(new PanelHeightAnimation(this, height, panelSize.height, container.getY() + container.getHeight(), 1), duration);
    }

    private void run(Animation next, long duration) {
        next.setDuration(duration);
        next.setAnimationListener(this);
        animation = next;
        container.startAnimation(next);
    }

    @Override
    public void onAnimationStart(Animation a) {}

    @Override
    public void onAnimationEnd(Animation a) {
        if (a instanceof PanelSlideAnimation) {
            (secondPage ? firstView : secondView).setVisibility(View.GONE);
            firstView.setTranslationX(0f);
            secondView.setTranslationX(0f);
        }
        updateChildren(this);
    }

    @Override
    public void onAnimationRepeat(Animation a) {}
}
