package support;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Content observer of the scanner screen. The screen only unregisters it; nothing registers it.
 */
public final class PhotoObserver extends ContentObserver {
    public final Object owner;
    public final int code;

    public PhotoObserver(Object owner, Handler handler, int code) {
        super(handler);
        this.owner = owner;
        this.code = code;
    }
}
