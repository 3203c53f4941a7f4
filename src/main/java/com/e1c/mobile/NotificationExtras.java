/*
 * Static helpers that write boolean flags into a PersistableBundle: a sensitive-content flag that
 * is always true, and a periodic flag set as given.
 */
package com.e1c.mobile;

import android.os.PersistableBundle;

public abstract class NotificationExtras {

    public static void setSensitive(PersistableBundle bundle) {

        bundle.putBoolean("android.content.extra.IS_SENSITIVE", true);
    }

    public static void setPeriodic(PersistableBundle bundle, boolean periodic) {

        bundle.putBoolean("EXTRA_IS_PERIODIC", periodic);
    }
}
