package com.e1c.mobile.recogn;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A tile of the reorder grid; it is shown selected and dimmed while dragged.
 */
public final class SelectedViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnailView;

    public SelectedViewHolder(View itemView) {
        super(itemView);
        this.thumbnailView = (ImageView) itemView.findViewById(2131230942);
    }
}
