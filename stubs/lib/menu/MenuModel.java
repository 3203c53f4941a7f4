package menu;

/**
 * Replacement for a menu library's menu builder (its own class is not public): a menu whose items may
 * hold submenus, shown by a cascading popup. performAction opens an item's submenu; close closes this
 * menu and the submenus opened from it.
 */
public class MenuModel
{
    /** performAction flag: the menu stays open while the item's submenu opens. */
    public static final int FLAG_KEEP_OPEN_ON_SUBMENU_OPENED = 4;

    /** The popup showing this menu; null while it is not shown. */
    public CascadingPopup popup;

    /**
     * Opens the item's submenu in this menu's popup (the caller passes only enabled items with a
     * submenu); presenter null means the popup showing it.
     */
    public boolean performAction(final MenuItemData item, final Object presenter, final int flags)
    {
        if(popup == null)
            return false;
        CascadingPopup owner = popup;
        if((flags & FLAG_KEEP_OPEN_ON_SUBMENU_OPENED) == 0)
            close(false);
        owner.show(item.subMenu);
        return true;
    }

    public void close(final boolean closeAllMenus)
    {
        if(popup != null)
            popup.onClose(this, closeAllMenus);
    }
}
