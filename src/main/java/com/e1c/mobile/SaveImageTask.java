/*
 * AsyncTask that saves a captured photo off the UI thread with PhotoSaver, then hands the returned
 * path to the CaptureActivity. onPostExecute always clears photoTaskHolder and records the output
 * path. Only while a progress bar is present does it re-enable touches, remove the bar and the
 * preview, set the JPEG MIME type and result 0, and finish the activity.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.WindowManager;

public final class SaveImageTask extends AsyncTask {

    public final CaptureActivity activity;

    public final PhotoSaver      saver;

    public final Bitmap          bitmap;
    public final ImageOrientation info;
    public final byte[]           jpegData;

    public SaveImageTask(CaptureActivity activity, PhotoSaver saver, Bitmap bitmap,
                   ImageOrientation info, byte[] jpegData)
    {
        this.activity = activity;
        this.saver = saver;
        this.bitmap = bitmap;
        this.info = info;
        this.jpegData = jpegData;
    }

    @Override
    public final Object doInBackground(Object[] args) {
        // Runs on the background thread; its return value is passed to onPostExecute on the UI
        // thread.
        return saver.save(bitmap, info, jpegData);
    }

    @Override
    public final void onPostExecute(Object result) {
        String output = (String) result;
        this.activity.photoTaskHolder = null;
        this.activity.outputPath = output;
        if (this.activity.progressBar != null) {
            // Clearing FLAG_NOT_TOUCHABLE lets the window receive touches again before the
            // progress bar is removed.
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            this.activity.mainLayout.removeView(this.activity.progressBar);
            this.activity.progressBar = null;
            this.activity.removePhotoPreview();
            this.activity.outputMime = "image/jpeg";
            this.activity.result = 0;
            this.activity.finish();
        }
    }
}
