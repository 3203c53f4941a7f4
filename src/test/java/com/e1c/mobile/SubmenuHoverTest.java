/*
 * Tests PopupHoverCallback's hover handling on a CascadingPopup, whose showing list holds the
 * shown menus in order. Each test instance starts with two menus shown, root and openSub, and each
 * hover is followed by a main-looper run so posted work takes effect.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import menu.CascadingPopup;
import menu.MenuInfo;
import menu.MenuItemData;
import menu.MenuModel;
import popup.PopupHoverCallback;

@RunWith(RobolectricTestRunner.class)
public class SubmenuHoverTest {

    private final CascadingPopup popup = new CascadingPopup();
    private final MenuModel root = new MenuModel();
    private final MenuModel openSub = new MenuModel();
    /**
     * Field initializers run in order, so showing begins as [root, openSub] for every test.
     */
    private final MenuInfo rootInfo = popup.show(root);
    private final MenuInfo openInfo = popup.show(openSub);

    private void hover(MenuModel menu, MenuItemData item) {
        new PopupHoverCallback(popup).onItemHoverEnter(menu, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hoverClosesTheOpenSubmenuAndOpensTheItemsOwn() {
        MenuModel hoveredSub = new MenuModel();
        hover(root, new MenuItemData(true, hoveredSub));

        assertEquals(2, popup.showing.size());
        assertSame(rootInfo, popup.showing.get(0));
        assertSame(hoveredSub, popup.showing.get(1).menu);
        // openSub was replaced without an exit animation and without setting the popup's
        // closeImmediately flag.
        assertFalse(openInfo.animatedExit);
        assertFalse(popup.closeImmediately);
    }

    @Test
    public void disabledOrPlainItemOpensNothingAndTheLastMenuClosesNothing() {
        // An item built with false, hovered in openSub, the last menu, changes nothing; an item
        // without a submenu hovered in root closes openSub and keeps root.
        hover(openSub, new MenuItemData(false, new MenuModel()));
        assertEquals(2, popup.showing.size());

        hover(root, new MenuItemData(true, null));
        assertEquals(1, popup.showing.size());
        assertSame(rootInfo, popup.showing.get(0));
    }
}
