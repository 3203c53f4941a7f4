package menu;

/**
 * Placeholder for issue 10 (cascading submenu): only the members CaptureSetupRunnable uses.
 */
public class CascadingPopup {
    public boolean closeImmediately;
}
