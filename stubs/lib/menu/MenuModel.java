package menu;

/**
 * Placeholder for issue 10 (cascading submenu): only the members CaptureSetupRunnable uses.
 */
public class MenuModel {
    public void close(boolean closeAll) { }
    public boolean performAction(MenuItemData item, Object presenter, int flags) { return false; }
}
