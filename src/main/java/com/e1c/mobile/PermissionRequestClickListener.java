/*
 * Whichever dialog button is pressed, asks App.sActivity to request the stored permissions under
 * the stored request code. The system returns the answer through the activity's
 * onRequestPermissionsResult.
 */
package com.e1c.mobile;

import android.content.DialogInterface;

public final class PermissionRequestClickListener implements DialogInterface.OnClickListener
{
    public final String[] permissions;
    public final int requestCode;

    public PermissionRequestClickListener(final int requestCode, final String[] permissions)
    {
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        App.sActivity.requestPermissions(this.permissions, this.requestCode);
    }
}
