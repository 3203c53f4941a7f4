/*
 * Shows the captured pages as a grid of tiles and keeps at most one of them selected. Each item is
 * a Gallery.Item, and each bound tile shows its thumbnail, a check mark when selected, and a frame
 * colored by quality. setSelectedIndex moves the selected flag and repaints the affected tiles.
 * Through the listener's owning activity, it then switches to the chosen page, or back to
 * detection for the placeholder. removeItem deletes an item's files and keeps selectedIndex and
 * specialCount in step with the shrinking list.
 */
package com.e1c.mobile.recogn;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public final class CaptureGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Tile sizes in pixels; these are static, so every instance shares them and each new adapter
     * overwrites them.
     */
    public static int tileSmallPx;
    public static int tileMediumPx;
    public static int tileLargePx;
    public static int tileXLargePx;
    public static int cornerRadiusPx;
    public static int strokeWidthPx;
    public boolean selectionEnabled;
    public CaptureListener listener;
    public float rotation;
    /**
     * Number of placeholder items in the list; removeItem subtracts it to count the normal items.
     */
    public int specialCount;
    public ArrayList items = new ArrayList();
    public int anchorIndex;
    /**
     * -1 means nothing is selected.
     */
    public int selectedIndex;
    /**
     * Holders currently bound: added on bind and dropped on recycle.
     */
    public final HashSet boundHolders = new HashSet();
    public final CaptureActivity activity;
    public final String tmpDir;
    /**
     * Key and parameters of the result encoding; this app never sets them, so results are written
     * as plain text.
     */
    public static Object resultKey;
    public static Object resultParameters;

    public CaptureGalleryAdapter(CaptureActivity activity) {
        this.activity = activity;
        this.anchorIndex = 0;
        this.selectedIndex = -1;
        // dp to px: 38 dp at density 2.0 gives 76 px.
        tileSmallPx = Math.round(38 * activity.getResources().getDisplayMetrics().density);
        tileMediumPx = Math.round(52 * activity.getResources().getDisplayMetrics().density);
        tileLargePx = Math.round(89 * activity.getResources().getDisplayMetrics().density);
        tileXLargePx = Math.round(128 * activity.getResources().getDisplayMetrics().density);
        cornerRadiusPx = Math.round(18 * activity.getResources().getDisplayMetrics().density);
        strokeWidthPx = Math.round(1 * activity.getResources().getDisplayMetrics().density);
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is the fallback.
        File externalDir = activity.getExternalFilesDir(null);
        if (externalDir == null) {
            externalDir = activity.getFilesDir();
        }
        File tmpDirFile = new File(externalDir, "recogn_tmp");
        // Wipes leftovers from an earlier run before recreating the directory; tmpDir stays null
        // if mkdirs fails.
        FileUtils.delete(tmpDirFile);
        this.tmpDir = tmpDirFile.mkdirs() ? tmpDirFile.getAbsolutePath() : null;
        // Stable ids come from each item's mID, so RecyclerView keeps tile identity when items
        // move or are removed.
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        return ((Gallery.Item) this.items.get(position)).mID;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Drawable background;
        GalleryViewHolder tile = (GalleryViewHolder) holder;
        Gallery.Item imageItem = (Gallery.Item) this.items.get(position);
        View frameView = tile.frameView;
        Drawable thumbnail = null;
        // Placeholders show a fixed drawable and no quality frame.
        if (imageItem.isPlaceholder) {
            background = null;
            thumbnail = ContextCompat.getDrawable(this.activity, 2131165452);
        } else {
            String path = imageItem.getImagePath();
            // A missing file leaves the tile with neither thumbnail nor frame.
            Uri imageUri = new File(path).exists() ? Uri.parse(path) : null;
            if (imageUri != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(this.activity.getResources(), imageUri.toString());
                // Targeting the bitmap's own density draws it at its pixel size instead of
                // rescaling it for the screen.
                bitmapDrawable.setTargetDensity(bitmapDrawable.getBitmap().getDensity());
                thumbnail = bitmapDrawable;
                if (imageItem.hideQuality) {
                    background = null;
                } else {
                    // Frame color reflects the recognition quality
                    GradientDrawable qualityFrame = (GradientDrawable) frameView.getBackground();
                    if (qualityFrame == null) {
                        qualityFrame = new GradientDrawable();
                        qualityFrame.setShape(GradientDrawable.RECTANGLE);
                        qualityFrame.setCornerRadius(cornerRadiusPx);
                        qualityFrame.setStroke(strokeWidthPx, Color.BLACK);
                    }
                    background = qualityFrame;
                    // A quality of 5.5 is below 7 but at least 4, so the frame is yellow.
                    qualityFrame.setColor(imageItem.mGeneralizedQuality >= 7.0f ? Color.GREEN : imageItem.mGeneralizedQuality >= 4.0f ? Color.YELLOW : Color.RED);
                }
            } else {
                background = null;
            }
        }
        tile.thumbnailView.setImageDrawable(thumbnail);
        tile.checkView.setVisibility(!imageItem.selected ? View.GONE : View.VISIBLE);
        // A null background clears any frame left over from the tile's previous binding.
        frameView.setBackgroundDrawable(background);
        // New and rebound tiles pick up the current rotation.
        tile.itemView.setRotation(this.rotation);
        this.boundHolders.add(tile);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GalleryViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(2131427362, parent, false));
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        this.boundHolders.remove(holder);
    }

    public final void removeItem(int index) {
        // The selection is cleared before removal, while the removed item's index still points at
        // it.
        boolean wasSelected = index == this.selectedIndex;
        if (wasSelected) {
            setSelectedIndex(-1);
        }
        Gallery.Item removedItem = (Gallery.Item) this.items.get(index);
        // Deletes the item's files before dropping it from the list.
        removedItem.removeAllFiles();
        this.items.remove(index);
        notifyItemRemoved(index);
        if (this.specialCount > 0 && removedItem.isPlaceholder) {
            this.specialCount--;
        }
        if (!wasSelected) {
            // A removal before the selected item moves it one place up, and its index with it.
            if (index < this.selectedIndex) {
                this.selectedIndex--;
            }
            return;
        }
        // The new selection keeps the removed index unless that index falls past the normal items.
        // With five items, one of them a placeholder, removing the selected index 3 leaves three
        // normal items; 3 is not below 3, so index 2 is selected.
        int normalItems = this.items.size() - this.specialCount;
        if (normalItems > 0) {
            setSelectedIndex(index < normalItems ? index : index - 1);
        }
    }

    public final void setSelectedIndex(int position) {
        // Returns early when selection is disabled or the position is already selected, so a
        // repeated tap doesn't reload the page.
        if (!this.selectionEnabled || (this.selectedIndex != -1 && this.selectedIndex == position)) {
            return;
        }
        // Clears the old flag and repaints that tile before marking the new one.
        if (this.selectedIndex != -1) {
            ((Gallery.Item) this.items.get(this.selectedIndex)).selected = false;
            notifyItemChanged(this.selectedIndex);
        }
        if (position != -1) {
            ((Gallery.Item) this.items.get(position)).selected = true;
            notifyItemChanged(position);
        }
        this.selectedIndex = position;
        CaptureListener listener = this.listener;
        if (listener != null) {
            // -1 yields null, so deselecting leaves the activity's page alone.
            Gallery.Item galleryItem = position != -1 ? (Gallery.Item) this.items.get(position) : null;
            CaptureActivity captureActivity = (CaptureActivity) listener.owner;
            if (galleryItem != null) {
                // Selecting the placeholder clears the current item and switches the activity to
                // detection mode.
                if (galleryItem == captureActivity.pendingPage) {
                    captureActivity.currentPage = null;
                    captureActivity.setMode(CaptureActivity.RECOGN_MODE_DETECTION);
                } else if (galleryItem != captureActivity.currentPage) {
                    captureActivity.currentPage = galleryItem;
                    // Hands the page path to native code along with the activity's native handle.
                    CaptureActivity.backToPagePostprocessing(captureActivity.nativeObject, galleryItem.pagePath);
                    captureActivity.pageList.scrollToPosition(position);
                    // The counter shows position + 1 out of one less than the page adapter's item
                    // count, so position 0 among four items reads as 1 of 3.
                    String counterText = String.format(captureActivity.imageOfText, position + 1, captureActivity.pageAdapter.items.size() - 1);
                    TextView counterView = captureActivity.titleText;
                    if (counterView != null) {
                        counterView.setText(counterText);
                    }
                    Gallery.Item current = captureActivity.currentPage;
                    captureActivity.setMessageText(current.showTips ? current.tips : null);
                    captureActivity.refreshPhoto();
                }
            }
        }
    }
}
