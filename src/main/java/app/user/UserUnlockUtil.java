package app.user;

import android.content.Context;
import android.os.UserManager;

/**
 * Utility to check the file-based encryption (FBE) lock status of the user
 */
public abstract class UserUnlockUtil {

    /**
     * True once the calling user's credential-encrypted storage is unlocked.
     */
    public static boolean isUserUnlocked2(Context context) {
        return context.getSystemService(UserManager.class).isUserUnlocked();
    }

}
