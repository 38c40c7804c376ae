/*
 * Shows a book's detail page: a header with cover, title, status and intro above a list of similar
 * books and comments, a right-hand drawer holding the chapter catalog, and a bottom bar for
 * downloading, shelving and reading. The book id comes from the launching intent in getLayoutId
 * and again in onNewIntent, and every loader and event filter keys off that field. Details,
 * comments and shelf labels load in initData and onNewIntent, while the catalog and download label
 * reload on each onResume. The loaded book sits in a field that click handlers check before
 * acting, since its request may not have returned yet, and EventBus handlers refresh comments,
 * shelf labels and download progress for this book.
 */
package com.ixdatia.browser.page.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gyf.barlibrary.ImmersionBar;
import com.ixdatia.browser.BaseActivity;
import com.ixdatia.browser.R;
import com.ixdatia.browser.UiStrings;
import com.ixdatia.browser.XsApp;
import com.ixdatia.browser.api.BookApi;
import com.ixdatia.browser.bean.BaseBean;
import com.ixdatia.browser.bean.BookCatalogs;
import com.ixdatia.browser.bean.BookDetailWrapper;
import com.ixdatia.browser.bean.Books;
import com.ixdatia.browser.bean.GetCommentsResp;
import com.ixdatia.browser.bean.support.DownloadMessage;
import com.ixdatia.browser.bean.support.UpdateShuJiaEvent;
import com.ixdatia.browser.bean.support.RefreshCommentEvent;
import com.ixdatia.browser.commonViews.TitleView;
import com.ixdatia.browser.manager.AppPrefs;
import com.ixdatia.browser.manager.AddressSelection;
import com.ixdatia.browser.manager.UserManager;
import com.ixdatia.browser.page.login.LoginActivity;
import com.ixdatia.browser.page.read.ReadActivity;
import com.ixdatia.browser.page.share.ShareDialog;
import com.ixdatia.browser.service.DownloadBookService;
import com.ixdatia.browser.subscriber.EmptySubscriber;
import com.ixdatia.browser.utils.AdLogger;
import com.ixdatia.browser.utils.RecyclerViewUtils;
import com.ixdatia.browser.utils.ResponseChecker;
import com.ixdatia.browser.utils.ToastUtils;
import com.ixdatia.browser.utils.imgloader.ImgLoader;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the book id, written by start and read in getLayoutId and onNewIntent.
     */
    private static final String EXTRA_BOOK_ID = "BOOK_ID";

    protected DrawerLayout drawerLayout;
    protected View topView;
    protected TitleView titleView;
    protected RecyclerView detailRecyclerView;
    protected LinearLayout bottomBar;
    protected TextView downloadView;
    protected TextView collectView;
    protected View readButton;

    protected RecyclerView catalogRecyclerView; // 目录视图
    protected TextView catalogSortView; // 排序
    protected ImageView catalogSortIcon; // 排序图标
    protected TextView drawerStatusView; // 目录顶部状态

    protected DetailAdapter detailAdapter; // 书籍详情 Adapter
    protected CatalogAdapter catalogAdapter; // 目录 Adapter
    protected LinearLayoutManager catalogLayoutManager;

    protected SimpleDraweeView headerCoverView; // HeaderView 上的封面
    protected SimpleDraweeView coverView; // 封面
    protected TextView nameView;
    protected TextView authorView;
    protected TextView descView;

    protected TextView readNumView; // 阅读数量
    protected TextView introView; // 简介
    protected LinearLayout addShelfLayout;
    protected TextView addShelfView;
    protected TextView startReadView;
    protected View statusLayout;
    protected TextView statusView; // 状态
    protected TextView updateView; // 更新信息
    protected TextView firstChapterView;
    protected LinearLayout firstChapterLayout;
    protected TextView secondChapterView;
    protected LinearLayout secondChapterLayout;
    protected LinearLayout moreChapterLayout;
    protected ImageView expandArrow;

    /**
     * Starts collapsed; each tap on the intro flips it.
     */
    protected boolean expanded = false;

    /**
     * Defaults to 0 when the intent has no id; loadCatalogs skips any id of 0 or less.
     */
    private int bookId;
    /**
     * Null until loadBookDetail succeeds, so handlers that need the book check it first.
     */
    private Books.Book book;

    public static void start(Activity activity, int bookId) {
        Intent intent = new Intent(activity, BookDetailActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        activity.startActivity(intent);

        // Slides in from the right; finish plays the matching slide-out.
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300);
    }

    public static void invoke(Activity activity, int bookId) {
        start(activity, bookId);
    }

    @Override
    public int getLayoutId() {
        // Read here because initViews passes bookId to DetailAdapter and initData loads by it.
        bookId = getIntent().getIntExtra(EXTRA_BOOK_ID, 0);

        return R.layout.activity_book_detail;
    }

    @Override
    public void initViews() {
        drawerLayout = findViewById(R.id.dl_catalog);

        topView = findViewById(R.id.top_view);
        titleView = findViewById(R.id.view_title);
        detailRecyclerView = findViewById(R.id.rv_detail);

        bottomBar = findViewById(R.id.llBottomFun);
        downloadView = findViewById(R.id.tv_download);
        collectView = findViewById(R.id.tv_collect);
        readButton = findViewById(R.id.mReadButton);

        catalogRecyclerView = findViewById(R.id.rv_catalog);
        catalogSortView = findViewById(R.id.tv_catalog_sort);
        catalogSortIcon = findViewById(R.id.iv_catalog_sort);
        drawerStatusView = findViewById(R.id.tv_drawer_status);

        // DetailAdapter
        detailAdapter = new DetailAdapter(this, bookId, detailRecyclerView);
        detailRecyclerView.setAdapter(detailAdapter);

        // Header
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_detail, detailRecyclerView, false);
        // The header layout becomes the detail list's header, so its views are looked up from
        // headerView rather than from the activity.
        detailAdapter.setHeader(headerView);

        headerCoverView = headerView.findViewById(R.id.iv_book_icon_blur);
        coverView = headerView.findViewById(R.id.iv_shujia_book_icon);
        nameView = headerView.findViewById(R.id.tv_book_name);
        authorView = headerView.findViewById(R.id.tv_book_author);
        descView = headerView.findViewById(R.id.tv_book_desc);

        readNumView = headerView.findViewById(R.id.tvReadNum);
        introView = headerView.findViewById(R.id.tv_book_intro);
        addShelfLayout = headerView.findViewById(R.id.ll_shujia_read);
        addShelfView = headerView.findViewById(R.id.tvJoinShuJia);
        startReadView = headerView.findViewById(R.id.tvStartRead);
        statusLayout = headerView.findViewById(R.id.ll_status);
        statusView = headerView.findViewById(R.id.tv_book_status);
        updateView = headerView.findViewById(R.id.tv_book_update);
        firstChapterLayout = headerView.findViewById(R.id.llFirstChapter);
        secondChapterLayout = headerView.findViewById(R.id.llSecondChapter);
        firstChapterView = headerView.findViewById(R.id.tvFirstChapter);
        moreChapterLayout = headerView.findViewById(R.id.llMoreChapter);
        secondChapterView = headerView.findViewById(R.id.tvSecondChapter);
        expandArrow = headerView.findViewById(R.id.iv_book_introduction_expand);

        // 目录 Adapter
        catalogLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        catalogRecyclerView.setLayoutManager(catalogLayoutManager);

        catalogAdapter = new CatalogAdapter(this);
        catalogRecyclerView.setAdapter(catalogAdapter);
        RecyclerViewUtils.setup(catalogRecyclerView);

        // 顶部遮罩
        headerCoverView.post(new Runnable() {
            @Override
            public void run() {
                int width = headerCoverView.getWidth();
                int height = headerCoverView.getHeight();
                Drawable topMask = ResourcesCompat.getDrawable(getResources(), R.drawable.fg_detail_top, getTheme());
                topMask.setBounds(0, 0, width, height);
                headerCoverView.getOverlay().add(topMask);
            }
        });

        // Locked closed so a swipe can't open the catalog; the more-chapters row opens it, it
        // unlocks while open so it can be swiped shut, and it relocks once closed.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });

        titleView.setOnClickLeftListener(new TitleView.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });

        titleView.setOnClickRightListener(new TitleView.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // Sharing needs the loaded book for its name and intro.
                if (book == null) {
                    return;
                }
                // The share address carries the book id, the user alias as device id and the
                // stored user id.
                String url = "http://book.example/app/user/share?book_id=" + book.book_id + "&device_id=" +
                        UserManager.INSTANCE.getUserAlias() + "&user_id=" + AppPrefs.getUserId();
                new ShareDialog(BookDetailActivity.this, url, book.book_name, book.intro, "").show();
            }
        });

        introView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                if (expanded) { // 展开
                    expandArrow.setImageResource(R.drawable.top_arrow);
                    // 1000 lines in effect lifts the limit; collapsing goes back to 3 lines.
                    introView.setMaxLines(1000);
                } else {// 收起
                    expandArrow.setImageResource(R.drawable.bottom_arrow);
                    introView.setMaxLines(3);
                }
            }
        });

        detailRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Per-listener state: atTop starts true because the list opens at the top, and totalDy
            // sums every vertical delta to track the scroll offset.
            private boolean atTop = true;
            private int totalDy = 0;

            @Override
            public void onScrolled(RecyclerView recycler, int dx, int dy) {
                totalDy += dy;
                AdLogger.debug("=====>>> dx = " + dx + "   dy = " + dy + "     totalDy == " + totalDy);

                // Unable to scroll up means the list is at the top: status bar goes fully
                // transparent, the title is cleared and white icons are used; this runs on every
                // scroll event while at the top.
                if (!recycler.canScrollVertically(-1)) { // 在顶部
                    atTop = true;
                    titleView.post(new Runnable() {
                        @Override
                        public void run() {
                            setStatusBarAlpha(0f);

                            titleView.setTitle("");
                            titleView.setLeftSrc(R.drawable.ic_back_white);
                            titleView.setRightSrc(R.drawable.ic_share_white);
                        }
                    });
                } else if (atTop) {// 不在顶部并且刚刚离开顶部
                    // Runs once on leaving the top, because atTop becomes false: opaque status
                    // bar, the book name as title, dark icons.
                    atTop = false;
                    titleView.post(new Runnable() {
                        @Override
                        public void run() {
                            setStatusBarAlpha(1f);

                            titleView.setTitle(book == null ? "" : book.book_name);
                            titleView.setLeftSrc(R.drawable.ic_back_black);
                            titleView.setRightSrc(R.drawable.ic_share_black);
                        }
                    });
                }

                // The bottom bar appears once the scroll passes the shelf and read row's bottom
                // minus the bar's height, e.g. bottom 600 and bar 120 show it once totalDy passes
                // 480; scrolling back hides it.
                if (totalDy > (addShelfLayout.getBottom() - bottomBar.getMeasuredHeight())) {
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    bottomBar.setVisibility(View.GONE);
                }
            }
        });

        initListeners();
    }

    private void initListeners() {
        addShelfView.setOnClickListener(this);
        startReadView.setOnClickListener(this);
        moreChapterLayout.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
        firstChapterLayout.setOnClickListener(this);
        secondChapterLayout.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        collectView.setOnClickListener(this);
        readButton.setOnClickListener(this);
        catalogSortView.setOnClickListener(this);

        // Same view as catalogSortIcon, so tapping the icon or the label runs the same case in
        // onClick.
        findViewById(R.id.iv_catalog_sort).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_catalog_sort:
            case R.id.tv_catalog_sort:
                // Toggles catalog order; the label names the order the next tap switches to, and
                // the icon turns 180 degrees in reverse mode.
                if (catalogLayoutManager.getReverseLayout()) {
                    catalogLayoutManager.setReverseLayout(false);
                    catalogSortView.setText("倒序");
                    catalogSortIcon.setRotation(0);
                    catalogLayoutManager.scrollToPosition(0);
                } else {
                    catalogLayoutManager.setReverseLayout(true);
                    catalogSortView.setText("正序");
                    catalogSortIcon.setRotation(180);
                    // In reverse layout the last chapter sits at the top, so scrolling to its
                    // index shows the list from its start.
                    catalogLayoutManager.scrollToPosition(catalogAdapter.getItemCount() - 1);
                }
                break;
            case R.id.llFirstChapter:
                // The header's first and second chapter rows open the reader at chapters 1 and 2.
                ReadActivity.startAtChapter(this, book, 1);
                break;
            case R.id.llMoreChapter:
                drawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.llSecondChapter:
                ReadActivity.startAtChapter(this, book, 2);
                break;
            case R.id.ll_status:
                if (book != null) {
                    // last_index is the latest chapter number, so the status row opens the newest
                    // chapter.
                    ReadActivity.startAtChapter(this, book, book.last_index);
                }
                break;
            case R.id.mReadButton:
            case R.id.tvStartRead:
                if (book != null) {
                    ReadActivity.start(this, book);
                }
                break;
            case R.id.tvJoinShuJia:
            case R.id.tv_collect:
                // The shelf that the 书架 tab shows. Adding needs the loaded book object, but removing
                // needs only bookId, so it works before details load. Labels are refreshed by
                // updateCollectView on the shelf's change event, not here.
                final Books.Book onShelf = shelfBook();
                // Not on the shelf: adds it, but only once details have loaded.
                if (onShelf == null) {
                    if (book != null) {
                        ResponseChecker.INSTANCE.addToShelf(this, book);
                    }
                } else {
                    // 移出书架
                    BookApi.getInstance().removeFromShelf("[" + bookId + "]").subscribe(new EmptySubscriber<BaseBean>() {
                        @Override
                        public void onSuccess(BaseBean bean) {
                            if (ResponseChecker.INSTANCE.isSuccess(bean.code)) {
                                // Removes the exact shelf entry found earlier, then announces the
                                // change so listeners update.
                                XsApp.getInstance().getBookList().remove(onShelf);
                                AddressSelection.INSTANCE.notifyShelfChanged();
                                ToastUtils.show("已移出书架");
                            } else {
                                ToastUtils.show(bean.message);
                            }
                        }
                    });
                }
                break;
            case R.id.tv_download:
                if (book == null) {
                    return;
                }

                // Downloading needs a login; the user is sent to the login screen and nothing else
                // happens.
                if (!UserManager.INSTANCE.isLogin()) {
                    ToastUtils.show("欲下载，请先登录");
                    LoginActivity.launcher.launch(this);
                    return;
                }

                // Copies the catalog so the checks below read a snapshot of the adapter's data.
                List<BookCatalogs.BookCatalog> catalogList = new ArrayList<>();
                catalogList.addAll(catalogAdapter.getData());
                // 书籍限免期间无法下载
                if (catalogList.size() > 0 && catalogList.get(0).isvip == 4) {
                    ToastUtils.show("书籍限免期间，无法下载");
                    return;
                }
                break;
        }
    }

    @Override
    public void initData() {
        // A null event just makes the labels reflect the current shelf.
        updateCollectView(null);
        loadBookDetail();
        loadComments();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The new id replaces the old one before reloading; the catalog and download label are
        // left to onResume, which Android calls after onNewIntent.
        bookId = intent.getIntExtra(EXTRA_BOOK_ID, 0);
        updateCollectView(null);
        loadBookDetail();
        loadComments();

        // Returns to the top so the new book's header is in view.
        detailRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on each resume, so the catalog and download state stay current after returning
        // from reading or downloading.
        loadCatalogs();
        updateDownloadStatus(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void updateDownloadStatus(DownloadMessage downloadMessage) {
        // Guards calls arriving before initViews has found the view.
        if (downloadView == null) {
            return;
        }

        if (downloadMessage != null) {
            downloadView.setText(downloadMessage.message);

            // A finished download shows its final message for 1.5 seconds, then the label goes
            // back to its idle text; the view is checked again when the delayed task runs.
            if (downloadMessage.isFinished) {
                downloadView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadView != null) {
                            downloadView.setText("下载");
                        }
                    }
                }, 1500);
            }
        } else {
            // With no message, the label comes from whether the download service holds this book.
            if (DownloadBookService.isDownloading(bookId)) {
                downloadView.setText("等待下载");
            } else {
                downloadView.setText("下载");
            }
        }
    }

    /**
     * @param alpha 0.0f ~ 1.0f
     */
    private void setStatusBarAlpha(float alpha) {
        // 0 at the top of the page and 1 once scrolled away; the title view is colored along with
        // the status bar, and the navigation bar is left out.
        ImmersionBar.with(this).navigationBarEnable(false).addViewSupportTransformColor(titleView, R.color.colorStatusBar).statusBarColorTransform(R.color.colorStatusBar).statusBarAlpha(alpha).init();
    }

    private void loadBookDetail() {
        // Loading is hidden in onFinish.
        showLoading();
        BookApi.getInstance().getNovelDetail(bookId).subscribe(new EmptySubscriber<BookDetailWrapper>() {
            @Override
            public void onSuccess(BookDetailWrapper data) {
                // The book field is set before showBookInfo, so later clicks and the scroll title
                // can use it.
                book = data.rows.bookInfo;
                showBookInfo(book);

                detailAdapter.setBookId(bookId);
                detailAdapter.setSimilarData(data.rows.similar);
                detailAdapter.setAllLookData(data.rows.allLike);

                // Logs a detail-view event carrying the book name and id.
                XsApp.getInstance().trackEventWithValue(UiStrings.BOOK_DETAIL_EVENT, book.book_name + "  :  " + bookId);

                // Chapter rows keep their existing text when the response has no such chapter.
                if (data.rows.firstChapter != null) {
                    firstChapterView.setText("第一章 " + data.rows.firstChapter.name);
                }
                if (data.rows.secondChapter != null) {
                    secondChapterView.setText("第二章 " + data.rows.secondChapter.name);
                }
            }

            @Override
            public void onFinish(boolean success, BookDetailWrapper data, Throwable e) {
                super.onFinish(success, data, e);
                dismissLoading();
            }
        });
    }

    private void loadComments() {
        // New and hot comments are requested independently, each list handed to the adapter. A
        // code of 200 marks success in both.
        BookApi.getInstance().getNewComments(bookId).subscribe(new EmptySubscriber<GetCommentsResp>() {
            @Override
            public void onSuccess(GetCommentsResp getCommentsResp) {
                if (getCommentsResp.code == 200) {
                    detailAdapter.setBookId(bookId);
                    detailAdapter.setNewComments(getCommentsResp.getRows());
                }
            }
        });

        BookApi.getInstance().getHotComments(bookId).subscribe(new EmptySubscriber<GetCommentsResp>() {
            @Override
            public void onSuccess(GetCommentsResp getCommentsResp) {
                if (getCommentsResp.code == 200) {
                    detailAdapter.setBookId(bookId);
                    detailAdapter.setHotComments(getCommentsResp.getRows());
                }
            }
        });
    }

    private void showBookInfo(Books.Book book) {
        // Skips a missing book, leaving the previous header in place.
        if (book == null) {
            return;
        }

        // The catalog adapter receives the book before its chapter list arrives in loadCatalogs.
        catalogAdapter.setBook(book);

        ImgLoader.INSTANCE.loadWithBlur(headerCoverView, book.cover);
        ImgLoader.INSTANCE.loadBookCover(coverView, book.cover);

        nameView.setText(book.book_name);
        authorView.setText(book.author);
        // Status 0 picks the ongoing label and any other value the finished label, joined with the
        // category name by " | ".
        descView.setText(String.format("%s | %s", (book.status == 0 ? "连载" : "完结"), book.cate_name));

        introView.setText(book.intro);

        readNumView.setText(String.format("%s人阅读",
                ResponseChecker.INSTANCE.formatNumber(String.valueOf(book.readnum))));
        statusView.setText(book.status == 0 ? "连载" : "完结");
        updateView.setText(String.format("更新-第%s章 %s", book.last_index, book.last_name));
        // last_index also serves as the chapter count in the drawer header.
        drawerStatusView.setText(String.format("%s 本书共%d章",
                (book.status == 0 ? "连载" : "完结"),
                book.last_index));
    }

    private void loadCatalogs() {
        // Skips a missing id, which getLayoutId and onNewIntent store as 0.
        if (bookId <= 0) {
            return;
        }

        BookApi.getInstance().getCatalog(1, bookId).subscribe(new EmptySubscriber<BookCatalogs>() {
            @Override
            public void onSuccess(BookCatalogs data) {
                catalogAdapter.setData(data.result);
                // Returns to the first row after the data is replaced, and only when there are
                // rows.
                if (catalogAdapter.getItemCount() > 0) {
                    catalogRecyclerView.scrollToPosition(0);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshComment(RefreshCommentEvent refreshCommentEvent) {
        // Ignores events for other books, so comments reload only for the one shown.
        if (refreshCommentEvent.bookId == bookId) {
            loadComments();
        }
    }

    /** This book on the shelf that the 书架 tab shows, or null. */
    private Books.Book shelfBook() {
        // Linear scan of the shared shelf by id; the first match is returned.
        for (Books.Book b : XsApp.getInstance().getBookList()) {
            if (b.book_id == bookId) return b;
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCollectView(UpdateShuJiaEvent updateShuJiaEvent) {
        // Both the header button and the bottom-bar button share one label, chosen by shelf
        // membership.
        if (shelfBook() != null) { // 已添加
            collectView.setText("移出书架");
            addShelfView.setText("移出书架");
        } else {
            collectView.setText("加入书架");
            addShelfView.setText("加入书架");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDownloadMsg(DownloadMessage downloadMessage) {
        // Download messages for other books are ignored.
        if (bookId == downloadMessage.bookId) {
            updateDownloadStatus(downloadMessage);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Plays the slide-out that mirrors the slide-in used by start.
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open catalog drawer first and is consumed; any other key, or back with
        // the drawer shut, goes to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || !drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            return super.onKeyDown(keyCode, event);
        }
        drawerLayout.closeDrawer(Gravity.RIGHT);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to UMShareAPI, which the share flow uses.
        UMShareAPI.get( this ).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getPageName() {
        // Name this page reports for tracking.
        return "书籍详情页面";
    }
}
