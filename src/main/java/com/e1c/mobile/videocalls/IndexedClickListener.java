package com.e1c.mobile.videocalls;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.e1c.mobile.recogn.GalleryViewHolder;

/**
 * A click handler for a list entry; code selects the action. Code 2: a gallery tile selects its
 * page.
 */
public final class IndexedClickListener implements View.OnClickListener {
    public final int code;
    public final Object target;

    public IndexedClickListener(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        if (code == 2) {
            GalleryViewHolder holder = (GalleryViewHolder) target;
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION)
                holder.adapter.setSelectedIndex(position);
        }
    }
}
