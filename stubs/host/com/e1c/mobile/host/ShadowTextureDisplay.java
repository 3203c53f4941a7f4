/*
 * On a device the SurfaceTexture comes from the first hardware-accelerated draw; here it comes
 * from the first global layout after attach. A view that has no listener at that layout never gets
 * a texture later.
 */
package com.e1c.mobile.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the display under a TextureView: once an attached view has been laid out, its
 * listener gets a SurfaceTexture of the view's size, as a real window's first frame gives it.
 */
@Implements(TextureView.class)
public class ShadowTextureDisplay extends ShadowTextureView {

    @RealObject
    private TextureView view;

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureViewReflector.class, view).onAttachedToWindow();
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
                if (listener == null || view.isAvailable())
                    return;
                SurfaceTexture texture = new SurfaceTexture(false);
                view.setSurfaceTexture(texture);
                listener.onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
            }
        });
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();
    }
}
