package popup;

/**
 * Placeholder for issue 10 (cascading submenu): only the members CaptureSetupRunnable uses.
 */
public class PopupHoverCallback {
    public Object owner;
}
