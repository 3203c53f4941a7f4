package com.e1c.mobile.anim;

import android.view.animation.Animation;

import com.e1c.mobile.AnimationTimed;
import com.e1c.mobile.IView;

import java.util.ArrayList;

/**
 * One platform view's animations, run together, and the values they end at: b is the view, c, d, e
 * and f its final left, top, right and bottom, n its final background color and o its final border
 * color. When they end or are cancelled, each animation is told once through start(set, finished),
 * which applies its end value and reports the end to the platform.
 */
public final class AnimationSet extends android.view.animation.AnimationSet implements Animation.AnimationListener {

    public final IView b;
    public float c;
    public float d;
    public float e;
    public float f;
    public int n;
    public int o;

    private final ArrayList<AnimationTimed> animations = new ArrayList<>();

    public AnimationSet(IView view) {
        super(false);
        this.b = view;
        setAnimationListener(this);
    }

    /** Adds an animation whose end is reported under the platform's handle. */
    public void add(AnimationTimed animation, long handle) {
        animation.setTime(handle);
        addAnimation((Animation) animation);
        animations.add(animation);
    }

    /** Applies the end values and reports each end; finished is false for a cancel. */
    public void end(boolean finished) {
        for (AnimationTimed animation : animations)
            animation.start(this, finished);
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        end(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
