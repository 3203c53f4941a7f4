package com.e1c.mobile;

/**
 * A platform edit control; focusedEdit is the one holding the input focus.
 */
public final class UIEdit {

    public static UIEdit focusedEdit;
}
