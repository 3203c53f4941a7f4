package menu;

/**
 * Placeholder for issue 10 (cascading submenu): only the members CaptureSetupRunnable uses.
 */
public class MenuItemData {
    public boolean isEnabled() { return false; }
    public boolean hasSubMenu() { return false; }
}
