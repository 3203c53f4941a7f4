/*
 * Holds one gallery tile's thumbnail, check mark and frame views, looked up once by resource id so
 * onBindViewHolder can fill them without searching. The constructor also keeps the adapter that
 * created the holder and registers a click listener built from index 2 and this holder.
 */
package com.e1c.mobile.recogn;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class GalleryViewHolder extends RecyclerView.ViewHolder {
        public final CaptureGalleryAdapter adapter;
        public final ImageView thumbnailView;
        public final ImageView checkView;
        public final View frameView;

        public GalleryViewHolder(final CaptureGalleryAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            this.thumbnailView = (ImageView) itemView.findViewById(2131230942);
            this.checkView = (ImageView) itemView.findViewById(2131230909);
            this.frameView = itemView.findViewById(2131230793);
            itemView.setOnClickListener(new com.e1c.mobile.videocalls.IndexedClickListener(2, this));
        }
    }
