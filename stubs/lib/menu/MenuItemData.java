package menu;

/**
 * Replacement for a menu library's menu item (its own class is not public): enabled or not, and the
 * submenu it opens, if any.
 */
public class MenuItemData
{
    public final boolean enabled;
    public final MenuModel subMenu;

    public MenuItemData(final boolean enabled, final MenuModel subMenu)
    {
        this.enabled = enabled;
        this.subMenu = subMenu;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public boolean hasSubMenu()
    {
        return subMenu != null;
    }
}
