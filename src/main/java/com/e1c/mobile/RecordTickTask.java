package com.e1c.mobile;

import android.os.Looper;

import java.util.TimerTask;

/**
 * The audio screen's 500 ms tick while it records. On the Timer thread it hands itself to the UI
 * thread; there, when the platform's recorder has stopped by itself (its source or file failed), the
 * screen moves on to playback as the stop button would.
 */
public final class RecordTickTask extends TimerTask
{
    public final CaptureActivity activity;

    public RecordTickTask(final CaptureActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if(Looper.myLooper() != Looper.getMainLooper())
        {
            activity.runOnUiThread(this);
            return;
        }
        MultimediaToolsImpl multimediaToolsImpl = CaptureActivity.NativeGetMultimediaToolsImpl(activity.nhandle);
        if(activity.recording && multimediaToolsImpl != null && !multimediaToolsImpl.isRecording())
            activity.showPlaybackControls();
    }
}
