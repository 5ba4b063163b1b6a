/*
 * Menu presenter callback that forwards menu-close events to the delegate's j method and reports
 * submenu openings to the window callback when one is set.
 */
package unnamed;

import android.view.Window;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

public final class MenuCallback implements MenuPresenter.Callback
{
    public MenuCallback(androidx.appcompat.app.e delegate)
    {
        this.delegate = delegate;
    }

    public final androidx.appcompat.app.e delegate;

    @Override
    public final void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing)
    {
        delegate.j(menu);
    }

    @Override
    public final boolean onOpenSubMenu(MenuBuilder subMenu)
    {
        Window.Callback windowCallback = delegate.r.getCallback();
        if (windowCallback != null)
        {
            // 108: support action bar feature id
            windowCallback.onMenuOpened(108, subMenu);
        }
        // This returns true in every case, even when no window callback exists, so opening the
        // submenu always counts as handled.
        return true;
    }
}
