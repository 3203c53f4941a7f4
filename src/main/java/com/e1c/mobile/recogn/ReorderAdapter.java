/*
 * Shows pages as thumbnails in a grid while dragging rearranges a private list, leaving the list
 * passed in untouched. One view type serves every tile, and each tile shows the page's document
 * image if extracted, else its photo.
 */
package com.e1c.mobile.recogn;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

/**
 * The reorder grid: drags move pages in items, a copy of originalItems; Done applies the copy.
 */
public final class ReorderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final CaptureActivity activity;
    public final ArrayList originalItems;
    public final ArrayList items;
    public ItemTouchHelper itemTouchHelper;

    public ReorderAdapter(CaptureActivity activity, ArrayList items) {
        this.activity = activity;
        this.originalItems = items;
        // A shallow copy: reordering it leaves originalItems' order alone, but both lists hold the
        // same Item objects.
        this.items = new ArrayList(items);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131427362, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A missing image file gives the tile a null drawable, so it shows empty.
        String path = ((Gallery.Item) items.get(position)).getImagePath();
        ((SelectedViewHolder) holder).thumbnailView.setImageDrawable(
            new File(path).exists() ? new BitmapDrawable(activity.getResources(), path) : null);
        // Hidden on every bind, so a recycled tile never shows it in this grid.
        holder.itemView.findViewById(2131230909).setVisibility(View.GONE);
    }
}
