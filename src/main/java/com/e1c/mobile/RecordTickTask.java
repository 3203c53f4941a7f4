package com.e1c.mobile;

import java.util.TimerTask;

/**
 * Placeholder for issue 6 (audio recording): only the constructor CaptureActivity calls.
 */
public final class RecordTickTask extends TimerTask {

    public RecordTickTask(CaptureActivity activity) {
    }

    @Override
    public void run() {
    }
}
