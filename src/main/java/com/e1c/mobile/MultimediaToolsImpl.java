package com.e1c.mobile;

/**
 * Placeholder for issue 6 (audio recording): only the members CaptureActivity calls.
 */
public class MultimediaToolsImpl {

    public int startAudioRecording(String path, int format, boolean stereo, int sampleRate, int encodingBitRate, boolean b6, boolean backRecording) {
        return -1;
    }

    public void stopAudioRecording(boolean b) {
    }

    public boolean continueInBackground(CaptureActivity activity) {
        return false;
    }

    public void onActivityResumed(CaptureActivity activity) {
    }
}
