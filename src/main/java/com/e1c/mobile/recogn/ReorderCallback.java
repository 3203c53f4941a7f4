/*
 * Moves pages in the reorder grid as tiles are dragged. onMove shifts the page within the
 * adapter's list and tells the adapter; onSelectedChanged marks the held tile; clearView undoes
 * that marking, the stored elevation and the drag offset when the tile is let go.
 */
package com.e1c.mobile.recogn;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag callback of the reorder grid: a dragged tile moves its page in ReorderAdapter.items.
 */
public final class ReorderCallback extends ItemTouchHelper.SimpleCallback {
    public ReorderCallback() {
        super(0, 0);
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        // A Float stored under this tag is the tile's elevation before the drag; it is restored,
        // then the tag is cleared.
        Object tag = view.getTag(2131230853);
        if (tag instanceof Float) {
            float originalElevation = (Float) tag;
            ViewCompat.setElevation(view, originalElevation);
        }
        view.setTag(2131230853, null);
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
        if (holder instanceof SelectedViewHolder) {
            view.setSelected(false);
            view.setAlpha(1.0f);
        }
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
        ReorderAdapter adapter = (ReorderAdapter) recyclerView.getAdapter();
        int from = holder.getBindingAdapterPosition();
        int to = target.getBindingAdapterPosition();
        // Remove-then-insert moves one page: in [A, B, C], from 0 to 2 gives [B, C] and then [B,
        // C, A].
        adapter.items.add(to, adapter.items.remove(from));
        // Notified after the list changes, so the grid's moved tile matches the list.
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
        super.onSelectedChanged(holder, actionState);
        // The dragged tile is shown selected and dimmed until clearView resets it.
        if (holder instanceof SelectedViewHolder) {
            holder.itemView.setSelected(true);
            holder.itemView.setAlpha(0.6f);
        }
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder holder, int direction) {
    }
}
