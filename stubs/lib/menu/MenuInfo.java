package menu;

/**
 * Placeholder for issue 10 (cascading submenu): only the members CaptureSetupRunnable uses.
 */
public class MenuInfo {
    public MenuModel menu;
}
