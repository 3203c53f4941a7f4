package popup;

import menu.CascadingPopup;

/**
 * Replacement for a cascading popup's item-hover listener (the library's is not public): its owner
 * popup, which the submenu runnable it posts (com.e1c.mobile.CaptureSetupRunnable) works on.
 */
public class PopupHoverCallback
{
    public final CascadingPopup owner;

    public PopupHoverCallback(final CascadingPopup owner)
    {
        this.owner = owner;
    }
}
