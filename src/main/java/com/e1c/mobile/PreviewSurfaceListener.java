package com.e1c.mobile;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays the recorded video on the playback screen's texture view: the player is made when the
 * view's surface is there, and the view takes the video's size.
 */
public final class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {

    public final CaptureActivity activity;
    public final AspectRatioTextureView view;
    public Surface surface;

    public PreviewSurfaceListener(CaptureActivity activity, AspectRatioTextureView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (activity.outputPath == null || activity.handler == null)
            return;
        MediaPlayer player = new MediaPlayer();
        try {
            surface = new Surface(texture);
            player.setSurface(surface);
            player.setDataSource(activity.outputPath);
            player.setOnPreparedListener(new PreparedListener(0, activity));
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            return;
        }
        activity.player = player;
        view.videoWidth = player.getVideoWidth();
        view.videoHeight = player.getVideoHeight();
        view.requestLayout();
        // The ticker posted with the playback screen stops when it finds no player; start it anew.
        activity.handler.removeCallbacksAndMessages(null);
        activity.handler.postDelayed(new ProgressTicker(activity, 0), 50);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (activity.player != null) {
            activity.player.release();
            activity.player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
