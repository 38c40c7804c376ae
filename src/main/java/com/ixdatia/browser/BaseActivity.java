/*
 * Base for the app's screens, with a fixed onCreate order: inflate the layout from getLayoutId,
 * style the status bar, run the initStatusBar, initViews and initData hooks, register with the
 * default EventBus, clear image memory caches, report start to UmengManager, and apply the night
 * overlay. The overlay is a drawable added to the decor view's ViewOverlay whenever AppPrefs
 * reports night mode. Each NightModelEvent runs that check again, so open screens follow a toggle;
 * ReadActivity is skipped and told to switch its own theme instead. A lazily created LoadingDialog
 * backs the show and dismiss helpers, and onDestroy unregisters, releases ImmersionBar and
 * dismisses the dialog.
 */
package com.ixdatia.browser;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewOverlay;

import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.ixdatia.browser.bean.support.NightModelEvent;
import com.ixdatia.browser.commonViews.loading.LoadingDialog;
import com.ixdatia.browser.manager.AppPrefs;
import com.ixdatia.browser.manager.UmengManager;
import com.ixdatia.browser.page.calendarsign.CalendarSignActivity;
import com.ixdatia.browser.page.detail.BookDetailActivity;
import com.ixdatia.browser.page.main.MainActivity;
import com.ixdatia.browser.page.main.view.ContentView;
import com.ixdatia.browser.page.read.ReadActivity;
import com.ixdatia.browser.page.splash.SplashActivity;
import com.ixdatia.browser.utils.ScreenUtils;
import com.ixdatia.browser.utils.imgloader.ImgLoader;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Created on the first showLoading and set back to null after a dismiss, so the next show
     * after a dismiss builds a new dialog.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before setStatusBar, because the BookDetailActivity branch
        // points ImmersionBar at R.id.top_view, which must already be in the content.
        setContentView(getLayoutId());
        setStatusBar();
        initStatusBar();
        initViews();
        initData();
        // EventBus throws if the same subscriber is registered twice, so registration is skipped
        // when one of the hooks above already did it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ImgLoader.INSTANCE.clearMemoryCaches();
        UmengManager.INSTANCE.notifyAppStart();
        // Runs after all setup hooks so the overlay is applied to the finished window; later
        // changes arrive through onUpdateLocalNightModel.
        updateNightOverlay();
    }

    /**
     * Every registered screen gets this event: ReadActivity switches its own night theme, the
     * other screens put the night overlay on or take it off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateLocalNightModel(NightModelEvent event) {
        // 阅读界面
        if (this instanceof ReadActivity) {
            ((ReadActivity) this).updateNightMode();
        }
        updateNightOverlay();
    }

    /**
     * The drawable currently added to this window's overlay, or null when none is. It is kept
     * because ViewOverlay.remove needs the same instance that was added.
     */
    private Drawable nightOverlay;

    /**
     * Reads the night flag on each call. In night mode it creates the drawable once and adds it;
     * otherwise it removes the kept drawable and forgets it, so the next night switch creates a
     * new one. Any exception is swallowed, leaving the overlay as it was.
     */
    private synchronized void updateNightOverlay() {
        if (this instanceof ReadActivity)
            return;

        try {
            boolean isNightMode = AppPrefs.isNightMode();
            ViewOverlay overlay = getWindow().getDecorView().getOverlay();

            if (isNightMode) {
                if (nightOverlay == null) {
                    // Bounds come from the screen size, not the decor view, because the decor view
                    // is not measured yet when this runs from onCreate; on a 1080×1920 screen the
                    // bounds are 0,0,1080,1920.
                    int w = ScreenUtils.getScreenWidth();
                    int h = ScreenUtils.getScreenHeight();
                    nightOverlay = ResourcesCompat.getDrawable(getResources(), R.drawable.fg_night_model, getTheme());
                    nightOverlay.setBounds(0, 0, w, h);
                }
                overlay.add(nightOverlay);
            } else {
                if (nightOverlay != null) {
                    overlay.remove(nightOverlay);
                    nightOverlay = null;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Layout resource that onCreate inflates first; the rest of setup depends on it.
     */
    public abstract int getLayoutId();

    // Most screens set up through configViews()/initDatas()/initStatusBar(); the declared hooks run them.
    public void initViews() { configViews(); }

    /**
     * An override of initData or initViews that does not call super skips initDatas or
     * configViews.
     */
    public void initData() { initDatas(); }

    protected void configViews() {}

    protected void initDatas() {}

    /**
     * Runs right after setStatusBar, so an override can adjust or replace the styling that was
     * just applied.
     */
    public void initStatusBar() {}

    /**
     * Null arrays and null entries are skipped, so callers can pass views that may not exist in
     * the current layout.
     */
    protected void setViewsGone(View... views) {
        if (views == null || views.length <= 0)
            return;

        for (View view : views) {
            if (view == null) continue;

            view.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same null handling as setViewsGone, but sets VISIBLE.
     */
    protected void setViewsVisible(View... views) {
        if (views == null || views.length <= 0)
            return;

        for (View view : views) {
            if (view == null) continue;

            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only VISIBLE counts: INVISIBLE and GONE both return false. A null view throws.
     */
    protected boolean isViewVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Reuses the cached dialog and calls show only when it is not showing, so repeated calls leave
     * a single dialog on screen. A touch outside cancels it. Any exception from creating or
     * showing it is dropped.
     */
    public void showLoading() {
        try {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(this);
                loadingDialog.setCanceledOnTouchOutside(true);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
        }
    }

    public void showLoadingDialog() { showLoading(); }

    public void dismissLoadingDialog() { dismissLoading(); }

    /**
     * Dismisses and forgets the dialog only while it is showing. A dialog already canceled by an
     * outside touch is not showing, so it stays cached and the next showLoading reuses it.
     */
    public void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
        }
    }

    // 根据不同界面，设置状态栏属性
    public void setStatusBar() {
        // The first matching screen type wins. SplashActivity gets no styling, MainActivity hands
        // the work to its current page, and every other branch builds an ImmersionBar chain that
        // begins with reset and is applied by init at the end.
        ImmersionBar stb = null;

        if (this instanceof SplashActivity) {
            return;
        }

        if (this instanceof ReadActivity) {
            stb = ImmersionBar
                    .with(this)
                    .reset()
                    .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                    .fullScreen(true);
        } else if (this instanceof BookDetailActivity) {
            stb = ImmersionBar
                    .with(this)
                    .reset()
                    .navigationBarEnable(false)
                    .statusBarView(R.id.top_view)
                    .statusBarDarkFont(true);
        } else if (this instanceof MainActivity) {
            // When MainActivity has no current page, the bar is left as it is.
            ContentView view = ((MainActivity) this).getCurrentPage();
            if (null != view) {
                view.initStatusBar();
            }
        } else if (this instanceof CalendarSignActivity) {
            stb = ImmersionBar
                    .with(this)
                    .reset()
                    .navigationBarEnable(false)
                    .statusBarDarkFont(true);
        } else if (ImmersionBar.isSupportStatusBarDarkFont()) {
            // These last two branches differ only in the dark-font call: the fallback passes an
            // extra 0.2f for devices that cannot show dark status bar text.
            stb = ImmersionBar.with(this)
                    .reset()
                    .navigationBarEnable(false)
                    .statusBarColor(R.color.colorStatusBar)
                    .fitsSystemWindows(true)
                    .statusBarDarkFont(true);
        } else {
            stb = ImmersionBar.with(this)
                    .reset()
                    .navigationBarEnable(false)
                    .statusBarColor(R.color.colorStatusBar)
                    .fitsSystemWindows(true)
                    .statusBarDarkFont(true, 0.2f);
        }

        // stb is still null after the MainActivity branch, so init runs only for the chains built
        // in this method.
        if (stb != null)
            stb.init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to UMShareAPI so share flows started from any screen get their
        // callback. Subclasses that override this must call super.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume report the same getPageName value, so the two reports form a pair for
        // each page.
        UmengManager.INSTANCE.onActivityPause(this, getPageName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengManager.INSTANCE.onActivityResume(this, getPageName());
    }

    public abstract String getPageName();

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // ImmersionBar keeps state for each activity, and destroy releases it. The loading dialog
        // is then dismissed so it does not outlive its window.
        ImmersionBar.with(this).destroy();
        dismissLoading();
    }

    private void onViewAction(View view) {
    }
}
