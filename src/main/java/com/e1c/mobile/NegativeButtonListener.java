package com.e1c.mobile;

import android.content.DialogInterface;

/**
 * The listener type of a biometric prompt's negative button (WindowCompat); its creator supplies
 * onClick.
 */
public abstract class NegativeButtonListener implements DialogInterface.OnClickListener {
}
