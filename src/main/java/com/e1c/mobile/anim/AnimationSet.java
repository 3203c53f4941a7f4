package com.e1c.mobile.anim;

import android.view.animation.Animation;

import com.e1c.mobile.AnimationTimed;
import com.e1c.mobile.IView;

import java.util.ArrayList;

/**
 * One platform view's animations, run together, and the values they end at. When they end or are
 * cancelled, each animation is told once through onSetEnd(set, finished), which applies its end
 * value and reports the end to the platform.
 */
public final class AnimationSet extends android.view.animation.AnimationSet implements Animation.AnimationListener {

    public final IView view;
    public float endLeft;
    public float endTop;
    public float endRight;
    public float endBottom;
    public int endBackground;
    public int endBorderColor;

    private final ArrayList<AnimationTimed> animations = new ArrayList<>();

    public AnimationSet(IView view) {
        super(false);
        this.view = view;
        setAnimationListener(this);
    }

    /** Adds an animation whose end is reported under the platform's handle. */
    public void add(AnimationTimed animation, long handle) {
        animation.setHandle(handle);
        addAnimation((Animation) animation);
        animations.add(animation);
    }

    /** Applies the end values and reports each end; finished is false for a cancel. */
    public void end(boolean finished) {
        for (AnimationTimed animation : animations)
            animation.onSetEnd(this, finished);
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
