/*
 * Runs an action mode whose title, subtitle and custom view live in an ActionBarContextView, while
 * a client ActionMode.Callback fills the menu and handles clicks. The mode owns a MenuBuilder
 * wired back to itself. Item selections go to onActionItemClicked, and menu mode changes re-run
 * onPrepareActionMode before the overflow opens. finish notifies the callback once, guarded by a
 * flag.
 */
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class ContextActionMode extends ActionMode implements MenuBuilder.Callback {
    public ActionMode.Callback callback;
    public Context context;
    public ActionBarContextView contextView;
    /**
     * Held weakly, so getCustomView can return null once nothing else holds the view strongly.
     */
    public WeakReference<View> customViewRef;
    /**
     * Set by the first finish call; later calls return without notifying the callback again.
     */
    public boolean finished;
    public MenuBuilder menu;
    public boolean titleOptional;

    public ContextActionMode(Context context, ActionBarContextView actionBarContextView, ActionMode.Callback actionModeCallback, boolean titleOptional) {
        this.context = context;
        this.contextView = actionBarContextView;
        this.callback = actionModeCallback;
        // Items default to show-as-action if-room. Registering this as the menu callback routes
        // item selection and mode changes back here.
        MenuBuilder menuBuilder = new MenuBuilder(actionBarContextView.getContext()).setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        this.menu = menuBuilder;
        menuBuilder.setCallback(this);
        this.titleOptional = titleOptional;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menuBuilder) {
        // Re-runs the callback's prepare step before the overflow is shown, so the overflow lists
        // the updated menu.
        invalidate();
        this.contextView.showOverflowMenu();
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        return this.callback.onActionItemClicked(this, menuItem);
    }

    @Override
    public void finish() {
        if (!this.finished) {
            this.finished = true;
            // Announces the state change on the context view, then lets the callback tear down;
            // the guard allows both only once per mode.
            this.contextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            this.callback.onDestroyActionMode(this);
        }
    }

    @Override
    public View getCustomView() {
        WeakReference<View> weakReference = this.customViewRef;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    @Override
    public Menu getMenu() {
        return this.menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Builds a new inflater on every call, using the context view's context rather than the
        // stored one.
        return new SupportMenuInflater(this.contextView.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return this.contextView.getTitle();
    }

    @Override
    public void invalidate() {
        this.callback.onPrepareActionMode(this, this.menu);
    }

    @Override
    public boolean isTitleOptional() {
        return this.contextView.isTitleOptional();
    }

    @Override
    public void setCustomView(View view) {
        this.contextView.setCustomView(view);
        // A null view clears the reference, so getCustomView then returns null without asking the
        // context view.
        this.customViewRef = view != null ? new WeakReference<>(view) : null;
    }

    @Override
    public void setSubtitle(int resId) {
        // Resource ids resolve through the stored context, then go to the context view through the
        // CharSequence overload.
        setSubtitle(this.context.getString(resId));
    }

    @Override
    public void setTitle(int resId) {
        setTitle(this.context.getString(resId));
    }

    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
        // Records the hint in the base class and pushes it to the context view, which
        // isTitleOptional later reads.
        super.setTitleOptionalHint(titleOptional);
        this.contextView.setTitleOptional(titleOptional);
    }

    @Override
    public void setSubtitle(CharSequence charSequence) {
        this.contextView.setSubtitle(charSequence);
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        this.contextView.setTitle(charSequence);
    }
}
