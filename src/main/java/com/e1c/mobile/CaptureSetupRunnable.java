/*
 * Does one of two jobs, chosen by mode, casting the four Object fields to different types in each.
 * Mode 0 rebuilds a CaptureActivity to show a taken photo. It pauses the camera and clears the
 * layout, then stacks a rotated container holding the bitmap under a second container with done
 * and back buttons. Last, it starts a SaveImageTask with the bitmap, orientation and raw bytes.
 * Any other mode closes a popup menu entry at once. If the hovered item is enabled and has a
 * submenu, it then performs that item on the menu model, keeping the menu open.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class CaptureSetupRunnable implements Runnable
{
    /**
     * In mode 0, target is a CaptureActivity, content a Bitmap, extra an ImageOrientation and
     * payload a byte[]. In other modes they are a PopupHoverCallback, a MenuInfo or null, a
     * MenuItemData and a MenuModel. A mismatch throws ClassCastException in run.
     */
    public final int mode;
    public final Object target;
    public final Object content;
    public final Object extra;
    public final Object payload;

    public CaptureSetupRunnable(final Object target, final Object content, final Object extra, final Object payload, final int mode)
    {
        this.mode = mode;
        this.target = target;
        this.content = content;
        this.extra = extra;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                CaptureActivity activity = (CaptureActivity)this.target;
                // The camera is paused and every view removed, so the photo screen is built on an
                // empty mainLayout.
                activity.cameraImpl.onPause();
                activity.removeControls();
                activity.mainLayout.removeAllViews();
                activity.previewContainer = new PreviewContainer(activity);
                FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                containerParams.gravity = Gravity.CENTER;
                activity.mainLayout.addView(activity.previewContainer, containerParams);
                activity.previewView = new PreviewSurface(activity);
                FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                previewParams.gravity = Gravity.CENTER;
                ImageOrientation imageOrientation = (ImageOrientation)this.extra;
                // The angle is set and the layout redone only when the orientation carries a
                // matrix. Otherwise the container keeps its default angle.
                if (imageOrientation.matrix != null) {
                    PreviewContainer container = activity.previewContainer;
                    container.angle = imageOrientation.angle;
                    container.requestLayout();
                }

                activity.previewContainer.addView(activity.previewView, previewParams);
                PreviewSurface surface = activity.previewView;
                boolean mirrored = imageOrientation.mirrored;
                surface.savedState = null;
                Bitmap bitmap = (Bitmap)this.content;
                BitmapDrawable drawable = new BitmapDrawable(surface.getContext().getResources(), bitmap);
                // Targeting the bitmap's own density draws it unscaled, instead of scaling by the
                // resources' display density.
                drawable.setTargetDensity(drawable.getBitmap().getDensity());
                // An auto-mirrored drawable flips horizontally only when the layout direction is
                // right-to-left.
                drawable.setAutoMirrored(mirrored);
                surface.setImageDrawable(drawable);
                // Scale and matrix are reset before invalidate, so the first draw of the new image
                // uses them.
                surface.resetScale();
                surface.updateMatrix();
                surface.invalidate();
                // Both containers take the same CaptureActivity.origin rotation, so the photo and
                // its buttons face the same way.
                activity.previewContainer.setRotation(CaptureActivity.origin);
                activity.previewLayout = new PreviewContainer(activity);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                // Added after previewContainer, this container draws above it and gets touches
                // first.
                activity.mainLayout.addView(activity.previewLayout, layoutParams);
                activity.addDoneButton(activity.previewLayout);
                activity.addBackButton(activity.previewLayout, false);
                activity.previewLayout.setRotation(CaptureActivity.origin);
                PhotoSaver saver = activity.cameraImpl;
                byte[] data = (byte[])this.payload;
                activity.photoTaskHolder = new SaveImageTask(activity, saver, bitmap, imageOrientation, data);
                activity.photoTaskHolder.execute();
                break;
            default:
                menu.MenuInfo entry = (menu.MenuInfo)this.content;
                if (entry != null) {
                    popup.PopupHoverCallback hoverCallback = (popup.PopupHoverCallback)this.target;
                    // closeImmediately is raised only around this close(false) call and lowered
                    // right after, so it affects just this close.
                    hoverCallback.owner.closeImmediately = true;
                    entry.menu.close(false);
                    hoverCallback.owner.closeImmediately = false;
                }

                menu.MenuItemData item = (menu.MenuItemData)this.extra;
                // This check runs even when content was null and nothing was closed.
                if (item.isEnabled() && item.hasSubMenu())
                    ((menu.MenuModel)this.payload).performAction(item, null, menu.MenuModel.FLAG_KEEP_OPEN_ON_SUBMENU_OPENED);
        }
    }
}
