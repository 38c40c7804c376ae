/*
 * Shows the books of one category, filtered by a subcategory and a serial status chosen from two
 * drop-down lists. getLayoutId reads the category from the launching Intent and seeds the current
 * choices. configViews wires the title bar, the shared spinner list, the book list and
 * pull-to-refresh, and initDatas fetches the subcategories and the first page. Every query goes
 * through loadData, which reads mCurrentCate and mCurrentState and passes page 1 to the adapter's
 * setData and later pages to addData. mSpinnerState records which drop-down is open, and
 * showSpinner keeps the arrow icons in step with it.
 */
package com.ixdatia.browser.page.tag;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.IntDef;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixdatia.browser.BaseActivity;
import com.ixdatia.browser.R;
import com.ixdatia.browser.Statistics;
import com.ixdatia.browser.XsApp;
import com.ixdatia.browser.api.BookApi;
import com.ixdatia.browser.bean.Books;
import com.ixdatia.browser.bean.NovelCate;
import com.ixdatia.browser.bean.SubCatesResp;
import com.ixdatia.browser.bean.support.ChangeTabEvent;
import com.ixdatia.browser.bean.support.ChangeTagEvent;
import com.ixdatia.browser.bean.support.NovelState;
import com.ixdatia.browser.commonViews.RefreshLoadLayout;
import com.ixdatia.browser.commonViews.TitleView;
import com.ixdatia.browser.rxjava.SimpleEasySubscriber;
import com.ixdatia.browser.utils.ToastUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagActivity extends BaseActivity {

    /**
     * Values for mSpinnerState: no drop-down open, the subcategory list open, or the status list
     * open.
     */
    public static final int SPINNER_NONE = 0;
    public static final int SPINNER_CATE = 1;
    public static final int SPINNER_STATE = 2;
    private static final String CATE_ID = "CATE_ID";
    private static final String CATE_NAME = "CATE_NAME";
    //书籍列表
    protected RecyclerView mBookTagRv;
    protected View mCateSpinner, mStateSpinner;
    protected ImageView mCateSpinnerIv, mStateSpinnerIv;
    protected RecyclerView mSpinnerRv;
    protected TitleView mTitleView;
    protected RefreshLoadLayout mSrl;
    private BooksByTagAdapter mBooksByTagAdapter;
    private CateSpinnerRvAdapter mRealSpinnerRvAdapter;
    private String mCateName;
    private int mCateId;
    /**
     * Last page that returned rows. Only loadData's success path advances it, so load-more asks
     * for the page after it.
     */
    private int mCurrentPage = 1;//当前页数
    private NovelCate mCurrentCate = null;
    private NovelState mCurrentState = null;
    //当前下拉展开的状态
    @SpinnerDown
    int mSpinnerState = SPINNER_NONE;
    //默认状态 全部 连载 完结
    private final ArrayList<NovelState> mNovelStates = new ArrayList<NovelState>() {{
        add(new NovelState("全部", -1));
        add(new NovelState("连载", 0));
        add(new NovelState("完结", 1));
    }};
    //默认显示全部分类
    private final ArrayList<NovelCate> mSubCates = new ArrayList<>();
    /**
     * Both runnables only end the refresh or load indicator. They are posted 600 ms after a
     * request starts, so the indicator stops whether or not the request has completed.
     */
    private Runnable finload = new Runnable() {
        @Override
        public void run() {
            mSrl.finish();
        }
    };
    private Runnable finrefresh = new Runnable() {
        @Override
        public void run() {
            mSrl.finish();
        }
    };

    /**
     * Launches the screen with the category id and name as extras and plays a slide-in from the
     * right; finish plays the matching exit.
     */
    public static void invoke(Activity from, int cateId, String cateName) {
        Intent intent = new Intent(from, TagActivity.class);
        intent.putExtra(CATE_ID, cateId);
        intent.putExtra(CATE_NAME, cateName);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300);
    }

    @Override
    public String getPageName() {
        return "分类书籍页面";
    }

    @Override
    public int getLayoutId() {
        // The extras are read here, and a missing id falls back to 1.
        mCateId = getIntent().getIntExtra(CATE_ID, 1);
        mCateName = getIntent().getStringExtra(CATE_NAME);
        // Seeds a synthetic all entry that carries the parent category id as the first
        // subcategory, so choosing it queries the whole category.
        mCurrentCate = new NovelCate();
        mCurrentCate.setCate_id(mCateId);
        mCurrentCate.setCate_name("全部");
        mSubCates.add(mCurrentCate);
        //默认状态 全部
        mCurrentState = mNovelStates.get(0);

        return R.layout.activity_tag;
    }

    @Override
    public void initDatas() {
        // The title keeps its layout default when no name was passed.
        if (!TextUtils.isEmpty(mCateName)) {
            mTitleView.setTitle(mCateName);
        }
        //获取二级分类
        loadSubCates();
        //获取书籍列表
        getBooksByTag(null);
        //发送点击统计事件
        XsApp.getInstance().statisticsClick(mCateName, "类型：全部");
        XsApp.getInstance().statisticsClick(mCateName, "状态：全部");
    }

    @Override
    public void configViews() {
        mTitleView = findViewById(R.id.view_title);
        mBookTagRv = findViewById(R.id.rv_book);
        mSrl = findViewById(R.id.srl_sc);
        mCateSpinner = findViewById(R.id.mCateSpinner);
        mCateSpinnerIv = findViewById(R.id.mCateSpinnerIv);
        mStateSpinner = findViewById(R.id.mStateSpinner);
        mStateSpinnerIv = findViewById(R.id.mStateSpinnerIv);
        mSpinnerRv = findViewById(R.id.mSpinnerRv);
        //右边返回书架
        mTitleView.setOnClickRightListener(new TitleView.OnRightClickListener() {
            @Override
            public void onRightClick() {
                XsApp.getInstance().statisticsClick(Statistics.CATE_DETAIL, Statistics.CATE_DETAIL_BOOKSHELF);
                // Closes this screen, then posts ChangeTabEvent(1) on the default EventBus.
                finish();
                EventBus.getDefault().post(new ChangeTabEvent(1));
            }
        });
        //左边返回上一页
        mTitleView.setOnClickLeftListener(new TitleView.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        mCateSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a drop-down that is already open closes it. Otherwise the single shared
                // spinner list is refilled with that drop-down's items and current choice, so
                // opening one replaces the other.
                if (mSpinnerState != SPINNER_CATE) {
                    mRealSpinnerRvAdapter.setData(mSubCates, mCurrentCate);
                    showSpinner(SPINNER_CATE);
                    XsApp.getInstance().statisticsClick(mCateName, Statistics.CATE_DETAIL_TYPE);
                } else {
                    mRealSpinnerRvAdapter.setData(null, null);
                    showSpinner(SPINNER_NONE);
                }
            }
        });
        mStateSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the subcategory drop-down, using the status list and its current
                // choice.
                if (mSpinnerState != SPINNER_STATE) {
                    mRealSpinnerRvAdapter.setData(mNovelStates, mCurrentState);
                    showSpinner(SPINNER_STATE);
                    XsApp.getInstance().statisticsClick(mCateName, Statistics.CATE_DETAIL_STATUS);
                } else {
                    mRealSpinnerRvAdapter.setData(null, null);
                    showSpinner(SPINNER_NONE);
                }
            }
        });
        mSpinnerRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mSpinnerRv.setItemAnimator(new DefaultItemAnimator());
        mRealSpinnerRvAdapter = new CateSpinnerRvAdapter(this);
        //选择分类
        mRealSpinnerRvAdapter.setOnSelectCate(new Function1<NovelCate, Unit>() {
            @Override
            public Unit invoke(NovelCate novelCate) {
                XsApp.getInstance().statisticsClick(mCateName, "分类：" + novelCate.getCate_name());
                // The new choice is stored before loadData(1), which reads it to build the query,
                // and the list restarts from page 1.
                mCurrentCate = novelCate;
                mRealSpinnerRvAdapter.setData(null, null);
                showSpinner(SPINNER_NONE);
                loadData(1);
                return null;
            }
        });
        //选择状态
        mRealSpinnerRvAdapter.setOnSelectState(new Function1<NovelState, Unit>() {
            @Override
            public Unit invoke(NovelState novelState) {
                XsApp.getInstance().statisticsClick(mCateName, "状态：" + novelState.getName());
                // Same order as for subcategories: store the choice, close the list, then reload
                // page 1.
                mCurrentState = novelState;
                mRealSpinnerRvAdapter.setData(null, null);
                showSpinner(SPINNER_NONE);

                loadData(1);
                return null;
            }
        });
        mSpinnerRv.setAdapter(mRealSpinnerRvAdapter);
        //初始化书籍列表
        mBookTagRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mBooksByTagAdapter = new BooksByTagAdapter(this);
        mBookTagRv.setAdapter(mBooksByTagAdapter);
        //刷新加载
        mSrl.setRefreshLoadListener(new RefreshLoadLayout.SimpleRefreshLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh always reloads page 1, and load-more asks for mCurrentPage + 1. Neither
                // path shows the loading dialog.
                loadData(1);
                mSrl.postDelayed(finrefresh, 600);
            }

            @Override
            public void onLoad() {
                loadData(mCurrentPage + 1);
                mSrl.postDelayed(finload, 600);

            }
        });
        //下拉框展开时，按下书籍列表即收起下拉框
        mBookTagRv.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // An ACTION_DOWN on the book list while a drop-down is open only closes the
                // drop-down. Returning true intercepts the gesture, and because onTouchEvent is
                // empty, the touch never reaches a book row.
                if (mSpinnerState != SPINNER_NONE && e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mRealSpinnerRvAdapter.setData(null, null);
                    showSpinner(SPINNER_NONE);
                    return true;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    private void showSpinner(@SpinnerDown int spinner) {
        // Stores the state first. The icons then show an up arrow only on the open drop-down and
        // down arrows everywhere else.
        mSpinnerState = spinner;
        if (mSpinnerState == SPINNER_CATE) {
            mCateSpinnerIv.setImageResource(R.drawable.cate_spinner_up);
            mStateSpinnerIv.setImageResource(R.drawable.cate_spinner_down);
        } else if (mSpinnerState == SPINNER_STATE) {
            mCateSpinnerIv.setImageResource(R.drawable.cate_spinner_down);
            mStateSpinnerIv.setImageResource(R.drawable.cate_spinner_up);
        } else {
            mCateSpinnerIv.setImageResource(R.drawable.cate_spinner_down);
            mStateSpinnerIv.setImageResource(R.drawable.cate_spinner_down);
        }
    }

    private void loadSubCates() {
        BookApi.getInstance().getSubCates(mCateId)
                .subscribe(new SimpleEasySubscriber<SubCatesResp>() {

                    @Override
                    public void onSuccess(SubCatesResp subCatesResp) {
                        // Rows are appended after the seeded all entry. On failure nothing is
                        // added, and the drop-down keeps whatever it already held.
                        if (subCatesResp.getRows() != null) {
                            mSubCates.addAll(subCatesResp.getRows());
                        }
                    }

                });
    }

    /**
     * Subscribed to ChangeTagEvent on the main thread, and also called directly with null from
     * initDatas; the event's content is never read. This is the only path here that shows the
     * loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBooksByTag(ChangeTagEvent changeTagEvent) {
        showLoadingDialog();
        loadData(1);
    }

    private void loadData(int page) {
        // Falls back to the parent category id, and to status -1, when no choice is set. Each
        // request asks for 20 books per page.
        int subCateId = mCateId;
        if (mCurrentCate != null) {
            subCateId = mCurrentCate.getCate_id();
        }
        int st = -1;
        if (mCurrentState != null) {
            st = mCurrentState.getValue();
        }
        BookApi.getInstance().getBooksByTag(subCateId, st, page, 20)
                .subscribe(new SimpleEasySubscriber<Books>() {

                    @Override
                    public void onSuccess(Books books) {

                        // A non-empty page becomes the current page: page 1 replaces the list and
                        // later pages append to it. For example, with mCurrentPage at 2, load-more
                        // asks for page 3. If page 3 comes back empty, the bottom-reached toast
                        // shows and mCurrentPage stays 2, so the next load-more asks for page 3
                        // again.
                        if (books.rows != null && books.rows.size() > 0) {
                            mCurrentPage = page;
                            if (page == 1) {
                                mBooksByTagAdapter.setData(books.rows);
                            } else {
                                mBooksByTagAdapter.addData(books.rows);
                            }
                        } else {
                            if (page == 1) {
                                // An empty first page shows the adapter's empty-state row together
                                // with a no-data toast.
                                mBooksByTagAdapter.setData(null);
                                ToastUtils.showSingleToast("暂无数据");
                            } else {
                                ToastUtils.showSingleToast("已经到底啦!");
                            }
                        }

                    }

                    @Override
                    public void onFail(String reason) {
                        // A failure on page 1 replaces the list with the empty-state row. On later
                        // pages the list is kept.
                        if (page == 1) {
                            mBooksByTagAdapter.setData(null);
                        }
                    }

                    @Override
                    public void onFinish(boolean suc, Books result, Throwable throwable) {
                        // Runs after every request, whether it succeeds or fails, so the dialog
                        // shown by getBooksByTag is dismissed. Refresh, load-more and drop-down
                        // reloads also reach it without having shown a dialog.
                        super.onFinish(suc, result, throwable);
                        dismissLoadingDialog();
                    }
                });
    }

    @Override
    public void finish() {
        super.finish();
        // Overridden so that every call to finish, including those from the title bar buttons,
        // plays the slide-out-to-right transition.
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right);
    }

    /**
     * The IntDef is retained only in source, so it constrains at compile time which ints may be
     * passed as a spinner state.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SPINNER_CATE, SPINNER_NONE, SPINNER_STATE})
    protected @interface SpinnerDown {
    }
}
