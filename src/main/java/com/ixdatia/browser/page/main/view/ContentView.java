package com.ixdatia.browser.page.main.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the main screen's tab pages. MainActivity builds a page once (create), then shows it in
 * its content container when its tab is picked and hides it when another tab is picked.
 */
public abstract class ContentView extends FrameLayout {

    public ContentView(Context context) {
        super(context);
    }

    public abstract void onCreate();

    public abstract void onShow();

    public abstract void onDismiss();

    public abstract void onDestory();

    public abstract void initStatusBar();

    public abstract String getPageName();

    public final void create() {
        onCreate();
    }

    /** Adds the page to the container the first time, makes it visible, then applies its status bar. */
    public final void show(FrameLayout container) {
        if (getParent() != container) {
            if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
            container.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setVisibility(View.VISIBLE);
        initStatusBar();
        onShow();
    }

    public final void hide() {
        setVisibility(View.GONE);
        onDismiss();
    }

    public final void destroy() {
        onDestory();
    }
}
