/*
 * A RecyclerView that installs a new grid layout manager whenever its bounds change, with one
 * column per 176 dp of width.
 */
package com.e1c.mobile.recogn;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class GridRecyclerView extends RecyclerView {
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            Context context = getContext();
            // At density 2.75 a column is 484 px, so a 1080 px wide view gets 1080 / 484 = 2
            // columns.
            int columnWidth = Math.round(context.getResources().getDisplayMetrics().density * 176);
            int screenWidth = right - left;
            // Set before super.onLayout so the new manager handles this layout pass.
            setLayoutManager(new GridLayoutManager(context, screenWidth / columnWidth));
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public GridRecyclerView(CaptureActivity ctx) {
        super(ctx);
    }
}
