package com.e1c.mobile.recogn;

import recycler.ProgressTicker;

import android.view.View;

import java.lang.reflect.Field;

public final class ItemViewResetAnimator extends recycler.ItemTouchCallback {
    /**
     * Returns a tile view to its resting state.
     */
    public final void resetViewState(ProgressTicker holder) {
        View view = holder.itemView;
        Object tag = view.getTag(2131230853);
        // The elevation saved in the tag is restored only when a Float is stored there.
        if (tag instanceof Float) {
            float originalElevation = (Float) tag;
            Field field = compat.ViewReflection.cachedField;
            compat.ElevationCompat.setElevation(view, originalElevation);
        }
        // The tag is cleared, so a later reset does not reapply the old elevation.
        view.setTag(2131230853, null);
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
        // Selected holders are also unselected and made fully opaque.
        if (holder instanceof SelectedViewHolder) {
            View selectionView = ((SelectedViewHolder) holder).itemView;
            selectionView.setSelected(false);
            selectionView.setAlpha(1.0f);
        }
    }
}
