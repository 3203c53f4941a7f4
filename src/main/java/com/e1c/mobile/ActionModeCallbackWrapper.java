/*
 * Wraps an ActionMode.Callback for App, forwarding each callback to it and adding window
 * housekeeping around it. The constructor looks up View.requestFitSystemWindows and an optional
 * onGetContentRect on the wrapped callback by reflection. A null field means the lookup failed,
 * and the step that uses it is skipped. On destroy the wrapper restores the owner's system UI,
 * clears owner.actionMode, tells the window callback the mode finished and requests a
 * system-window refit. On prepare it requests the refit before delegating.
 */
package com.e1c.mobile;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Method;

public final class ActionModeCallbackWrapper implements App.IActionModeCallback2 {

    public final App    owner;

    public final ActionMode.Callback callback;

    public Method     fitSystemWindowsMethod;
    public Method     contentRectMethod;

    public ActionModeCallbackWrapper(App owner, ActionMode.Callback callback) {
        this.owner = owner;
        this.callback = callback;

        try {
            this.fitSystemWindowsMethod = View.class.getMethod("requestFitSystemWindows");
        } catch (Throwable ignored) {}

        try {
            // The lookup uses the callback's runtime class, so only a public onGetContentRect with
            // exactly these parameter types is found. Otherwise the field stays null and
            // onGetContentRect falls back to the view bounds.
            this.contentRectMethod = this.callback.getClass().getMethod("onGetContentRect",
                                                                      ActionMode.class, View.class, Rect.class);
        } catch (Throwable ignored) {}
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return this.callback.onActionItemClicked(mode, item);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return this.callback.onCreateActionMode(mode, menu);
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        this.callback.onDestroyActionMode(mode);

        this.owner.restoreSystemUi();
        // Cleared after restoreSystemUi, so the owner no longer holds the finished mode.
        this.owner.actionMode = null;

        Window window = this.owner.getWindow();

        boolean destroyed;
        try {
            // isDestroyed is called reflectively; if the lookup or the call fails, the window is
            // treated as not destroyed.
            destroyed = (Boolean) Window.class.getMethod("isDestroyed").invoke(window);
        } catch (Throwable ignored) {
            destroyed = false;
        }

        if (window.getCallback() != null && !destroyed) {
            try {
                // AbstractMethodError is caught for a window callback whose class has no
                // implementation of onActionModeFinished, so destroy still goes on to the refit
                // step.
                window.getCallback().onActionModeFinished(mode);
            } catch (AbstractMethodError ignored) {}
        }

        if (this.fitSystemWindowsMethod != null) {
            try {
                this.fitSystemWindowsMethod.invoke(window.getDecorView());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onGetContentRect(ActionMode mode, View view, Rect rect) {
        // Without the reflected method, a 200x50 view gives the rect (0, 0, 200, 50), and a null
        // view empties the rect.
        if (this.contentRectMethod != null) {
            try {
                this.contentRectMethod.invoke(this.callback, mode, view, rect);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (view != null) {
            rect.set(0, 0, view.getWidth(), view.getHeight());
        } else {
            rect.set(0, 0, 0, 0);
        }
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (this.fitSystemWindowsMethod != null) {
            try {
                this.fitSystemWindowsMethod.invoke(this.owner.getWindow().getDecorView());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return this.callback.onPrepareActionMode(mode, menu);
    }
}
