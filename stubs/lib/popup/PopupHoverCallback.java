package popup;

import android.os.Handler;
import android.os.Looper;

import com.e1c.mobile.CaptureSetupRunnable;

import menu.CascadingPopup;
import menu.MenuInfo;
import menu.MenuItemData;
import menu.MenuModel;

/**
 * Replacement for a cascading popup's item-hover listener (the library's is not public): its owner
 * popup, and the hover-enter call that posts the submenu runnable (com.e1c.mobile.CaptureSetupRunnable)
 * working on it.
 */
public class PopupHoverCallback
{
    public final CascadingPopup owner;

    public PopupHoverCallback(final CascadingPopup owner)
    {
        this.owner = owner;
    }

    /**
     * The pointer entered an item of a shown menu: the submenu open after that menu (if any) is to
     * close and the item's own to open.
     */
    public void onItemHoverEnter(final MenuModel menu, final MenuItemData item)
    {
        int index = -1;
        for(int i = 0; i < owner.showing.size() && index < 0; i++)
            if(owner.showing.get(i).menu == menu)
                index = i;
        if(index < 0)
            return;
        MenuInfo next = index + 1 < owner.showing.size() ? owner.showing.get(index + 1) : null;
        new Handler(Looper.getMainLooper()).post(new CaptureSetupRunnable(this, next, item, menu, 1));
    }
}
