/*
 * Shows the novel category list in a RecyclerView page with a title bar whose right button opens
 * search. onCreate first fills the adapter from categories cached in PrefsManager, which are read
 * on an IO thread. When the network is up, it then asks BookApi for fresh categories. An accepted
 * reply replaces the adapter data and is written back to the cache in the background. init runs
 * from the constructor, so the views and adapter exist before any lifecycle call uses them.
 */
package com.ixdatia.browser.page.main.fenlei;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.gyf.barlibrary.ImmersionBar;
import com.ixdatia.browser.R;
import com.ixdatia.browser.Statistics;
import com.ixdatia.browser.XsApp;
import com.ixdatia.browser.api.BookApi;
import com.ixdatia.browser.bean.NovelCategorys;
import com.ixdatia.browser.commonViews.TitleView;
import com.ixdatia.browser.manager.PrefsManager;
import com.ixdatia.browser.page.main.view.ContentView;
import com.ixdatia.browser.page.search.SearchActivity;
import com.ixdatia.browser.rxjava.SimpleEasySubscriber;
import com.ixdatia.browser.utils.NetworkUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FenleiView extends ContentView {

    private RecyclerView mFenleiRv;
    private TitleView mTitleView;
    private FenleiAdapter mFenleiAdapter;

    public FenleiView(@NonNull Context context) {
        super(context);
        init(context);
    }

    @Override
    public String getPageName() {
        return "分类";
    }

    @Override
    public void initStatusBar() {
        // Where the library can darken status-bar text, dark font is set directly; otherwise the
        // two-argument form also passes 0.2 as the status-bar alpha that ImmersionBar applies when
        // the font colour can't change.
        if (ImmersionBar.isSupportStatusBarDarkFont()) {
            ImmersionBar.with((Activity) getContext())
                    .reset()
                    .navigationBarEnable(false)
                    .statusBarColor(R.color.colorStatusBar1)
                    .statusBarDarkFont(true)
                    .init();
        } else {
            ImmersionBar.with((Activity) getContext())
                    .reset()
                    .navigationBarEnable(false)
                    .statusBarColor(R.color.colorStatusBar1)
                    .statusBarDarkFont(true, 0.2f)
                    .init();
        }
    }

    private void init(Context context) {
        // Inflating with attachToRoot true makes the layout a child of this view, which the
        // findViewById calls below need.
        LayoutInflater.from(context).inflate(R.layout.view_fenlei, this, true);
        mFenleiRv = findViewById(R.id.rv_fenlei);
        mTitleView = findViewById(R.id.view_title);
        mFenleiAdapter = new FenleiAdapter(context, mFenleiRv);
        mFenleiRv.setAdapter(mFenleiAdapter);
        // The title's right button logs a search click under the category page's statistics keys
        // before opening search with an empty query.
        mTitleView.setOnClickRightListener(new TitleView.OnRightClickListener() {
            @Override
            public void onRightClick() {
                XsApp.getInstance().statisticsClick(Statistics.MAIN_CATE, Statistics.MAIN_CATE_SEARCH_CLICK);
                SearchActivity.LAUNCHER.launch((Activity) getContext(), "");
            }
        });
        mFenleiRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image requests are paused while the list is dragged or settling and resumed once
                // it stops, so Fresco does no loading during flings.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Fresco.getImagePipeline().resume();
                } else {
                    Fresco.getImagePipeline().pause();
                }
            }
        });
    }

    @Override
    public void onCreate() {
        // Cached categories are shown first with no network check; the remote request only runs
        // when the device is online, so offline the cached list is all the page shows.
        loadLocalData();
        if (NetworkUtils.isAvailable(getContext())) {
            getCategory();
        }
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onDestory() {

    }

    private void loadLocalData() {
        // just(null) only starts the chain: the preferences read runs on an IO thread and the
        // result is delivered on the main thread, where the adapter is updated.
        Observable.just(null).observeOn(Schedulers.io())
                .map(new Func1<Object, NovelCategorys>() {
                    @Override
                    public NovelCategorys call(Object o) {
                        return PrefsManager.getBookCatagorys();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleEasySubscriber<NovelCategorys>() {
                    @Override
                    public void onSuccess(NovelCategorys novelCategorys) {
                        // A null cache result leaves the adapter untouched.
                        if (novelCategorys != null) {
                            mFenleiAdapter.setData(novelCategorys.rows);
                        }
                    }
                });
    }

    private void getCategory() {
        BookApi.getInstance().getNovelCategory().subscribe(new SimpleEasySubscriber<NovelCategorys>() {
            @Override
            public void onSuccess(final NovelCategorys novelCategorys) {
                // A reply replaces the list only if its code is 200 and it has at least one row,
                // so an error or empty answer keeps the cached categories on screen.
                if (novelCategorys.code == 200 && novelCategorys.rows != null && novelCategorys.rows.size() > 0) {
                    mFenleiAdapter.setData(novelCategorys.rows);
                    // The accepted reply is saved to preferences on an IO thread after the adapter
                    // is updated, and the save result is ignored.
                    Observable.just(null).observeOn(Schedulers.io()).map(new Func1<Object, Object>() {
                        @Override
                        public Object call(Object o) {
                            PrefsManager.setBookCatagorys(novelCategorys);
                            return null;
                        }
                    }).subscribe(new SimpleEasySubscriber());
                }
            }
        });
    }
}
