// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary): a builder that applies status bar colour, dark font and bar hiding to a window on init().
package com.gyf.barlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImmersionBar {

    private final Activity activity;
    private final Window window;
    private Integer statusBarColor;
    private Integer statusBarColorTransform;
    private final Map<View, Integer> transformViews = new LinkedHashMap<>();
    private float statusBarAlpha = 1f;
    private boolean darkFont;
    private boolean fitsSystemWindows;
    private boolean fullScreen;
    private int statusBarViewId;
    private BarHide barHide = BarHide.FLAG_SHOW_BAR;

    private ImmersionBar(Activity activity, Window window) {
        this.activity = activity;
        this.window = window;
    }

    public static ImmersionBar with(Activity activity) {
        // This returns a fresh builder on each call. The library keeps one instance per activity
        // until destroy, so settings from one with() call carry into the next.
        return new ImmersionBar(activity, activity.getWindow());
    }

    public static ImmersionBar with(Activity activity, Dialog dialog, String tag) {
        // The tag is ignored here. The library uses it as the key of the cached instance for that
        // dialog.
        return new ImmersionBar(activity, dialog.getWindow());
    }

    public static boolean isSupportStatusBarDarkFont() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public ImmersionBar reset() {
        statusBarColor = null;
        statusBarColorTransform = null;
        transformViews.clear();
        statusBarAlpha = 1f;
        darkFont = false;
        fitsSystemWindows = false;
        fullScreen = false;
        statusBarViewId = 0;
        barHide = BarHide.FLAG_SHOW_BAR;
        return this;
    }

    /** The navigation bar is left as the system draws it. */
    public ImmersionBar navigationBarEnable(boolean enable) {
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        darkFont = isDarkFont;
        return this;
    }

    /** Where dark font is unsupported, the status bar colour is darkened by the given alpha instead. */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        darkFont = isDarkFont;
        if (isDarkFont && !isSupportStatusBarDarkFont()) {
            statusBarAlpha = statusAlpha;
            statusBarColorTransform = Color.BLACK;
        }
        return this;
    }

    public ImmersionBar statusBarColor(@ColorRes int statusBarColorRes) {
        statusBarColor = ContextCompat.getColor(activity, statusBarColorRes);
        return this;
    }

    public ImmersionBar statusBarColorTransform(@ColorRes int colorRes) {
        statusBarColorTransform = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public ImmersionBar addViewSupportTransformColor(View view, @ColorRes int colorRes) {
        transformViews.put(view, ContextCompat.getColor(activity, colorRes));
        return this;
    }

    public ImmersionBar statusBarAlpha(float alpha) {
        statusBarAlpha = alpha;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar statusBarView(@IdRes int viewId) {
        statusBarViewId = viewId;
        return this;
    }

    public ImmersionBar hideBar(BarHide barHide) {
        this.barHide = barHide;
        return this;
    }

    public ImmersionBar fullScreen(boolean isFullScreen) {
        fullScreen = isFullScreen;
        return this;
    }

    public void init() {
        if (window == null) {
            return;
        }
        int alpha = Math.round(statusBarAlpha * 255);
        Integer color = statusBarColorTransform == null ? statusBarColor
                : (Integer) (statusBarColor == null ? ColorUtils.setAlphaComponent(statusBarColorTransform, alpha)
                : ColorUtils.blendARGB(statusBarColor, statusBarColorTransform, statusBarAlpha));
        if (color != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        for (Map.Entry<View, Integer> entry : transformViews.entrySet()) {
            entry.getKey().setBackgroundColor(ColorUtils.setAlphaComponent(entry.getValue(), alpha));
        }
        View decor = window.getDecorView();
        // This stub never adds the layout-fullscreen flag, so content stays below the status bar.
        // The library sets that flag so content draws under the bar.
        int flags = decor.getSystemUiVisibility();
        if (isSupportStatusBarDarkFont()) {
            flags = darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (barHide == BarHide.FLAG_HIDE_STATUS_BAR || barHide == BarHide.FLAG_HIDE_BAR) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        if (barHide == BarHide.FLAG_HIDE_NAVIGATION_BAR || barHide == BarHide.FLAG_HIDE_BAR) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        if (fullScreen) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        decor.setSystemUiVisibility(flags);
        ViewGroup content = window.findViewById(android.R.id.content);
        if (fitsSystemWindows && content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(true);
        }
        View statusBarView = statusBarViewId == 0 ? null : window.findViewById(statusBarViewId);
        if (statusBarView != null) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarView.getLayoutParams().height = id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
            statusBarView.requestLayout();
        }
    }

    /** Nothing is kept between calls, so there is nothing to release. */
    public void destroy() {
    }
}
