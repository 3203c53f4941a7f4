package menu;

/**
 * Replacement for a cascading popup's record of one shown menu (the library's is not public): the
 * menu, and how it closed.
 */
public class MenuInfo
{
    public final MenuModel menu;
    /** Whether it closed with its exit animation (false when the popup closed it immediately). */
    public boolean animatedExit;

    public MenuInfo(final MenuModel menu)
    {
        this.menu = menu;
    }
}
