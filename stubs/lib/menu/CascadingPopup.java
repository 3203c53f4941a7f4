package menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for a menu library's cascading popup (its own class is not public): the stack of menus
 * shown, each submenu beside its parent. Closing a menu closes the submenus opened after it; with
 * closeImmediately set they close without their exit animation.
 */
public class CascadingPopup
{
    public boolean closeImmediately;
    public final List<MenuInfo> showing = new ArrayList<>();

    public MenuInfo show(final MenuModel menu)
    {
        menu.popup = this;
        MenuInfo info = new MenuInfo(menu);
        showing.add(info);
        return info;
    }

    public void onClose(final MenuModel menu, final boolean closeAllMenus)
    {
        int index = -1;
        for(int i = 0; i < showing.size() && index < 0; i++)
            if(showing.get(i).menu == menu)
                index = i;
        if(index < 0)
            return;
        if(closeAllMenus)
            index = 0;
        while(showing.size() > index)
        {
            MenuInfo info = showing.remove(showing.size() - 1);
            info.animatedExit = !closeImmediately;
            info.menu.popup = null;
        }
    }
}
