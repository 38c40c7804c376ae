/*
 * Runs the book reader screen. It takes the book and its starting chapter from the launching
 * intent or the saved bundle, loads the chapter catalog from the network or the local cache, and
 * then builds one page-turning view that matches the saved flip style. That BaseReadView reports
 * loading, chapter changes, taps and ad events back through readViewListener, which moves the top
 * and bottom menu bars and updates the load-failure panel and the source label. The fields
 * chapterIndex (1-based into chapters), chapters and the chaptersLoaded re-entry flag connect
 * these parts, and callers that want loadChapter to run again must clear chaptersLoaded first. The
 * settings panels, bookmarks, downloads, speech reading and the EventBus subscribers all work on
 * that same readView and on the persisted preferences, and finish is intercepted to show one-time
 * guides or an add-to-shelf prompt.
 */
package com.ixdatia.browser.page.read;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewOverlay;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.blankj.utilcode.util.SPUtils;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.zalletec.ad.model.ZalletecAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.hz.yl.b.HhInfo;
import com.hz.yl.b.mian.UpLoadPay;
import com.ixdatia.browser.BaseActivity;
import com.ixdatia.browser.R;
import com.ixdatia.browser.UiStrings;
import com.ixdatia.browser.XsApp;
import com.ixdatia.browser.api.BookApi;
import com.ixdatia.browser.manager.AddressSelection;
import com.ixdatia.browser.manager.AdManager;
import com.ixdatia.browser.manager.AppPrefs;
import com.ixdatia.browser.manager.BookMarkManager;
import com.ixdatia.browser.manager.CacheManager;
import com.ixdatia.browser.manager.SettingManager;
import com.ixdatia.browser.manager.HistoryManager;
import com.ixdatia.browser.manager.TaskManager;
import com.ixdatia.browser.manager.ThemeManager;
import com.ixdatia.browser.manager.UserManager;
import com.ixdatia.browser.manager.FontManager;
import com.ixdatia.browser.bean.AdInfoResp;
import com.ixdatia.browser.bean.BaseBean;
import com.ixdatia.browser.bean.BookCatalogs;
import com.ixdatia.browser.bean.Books;
import com.ixdatia.browser.bean.ChapterWrapper;
import com.ixdatia.browser.bean.History;
import com.ixdatia.browser.bean.Xpath;
import com.ixdatia.browser.bean.XpathResp;
import com.ixdatia.browser.bean.support.AdBeanRefreshEvent;
import com.ixdatia.browser.bean.support.BookMark;
import com.ixdatia.browser.bean.support.BookMarkBean;
import com.ixdatia.browser.bean.support.ChangeCatalogStatusEvent;
import com.ixdatia.browser.bean.support.ChangeSourceEvent;
import com.ixdatia.browser.bean.support.ChapterErrorUserEvent;
import com.ixdatia.browser.bean.support.DownloadMessage;
import com.ixdatia.browser.bean.support.PreLoadFeedEvent;
import com.ixdatia.browser.bean.support.RecreateReadActivity;
import com.ixdatia.browser.commonViews.readprofit.ReadProfitView;
import com.ixdatia.browser.page.detail.BookIntroAct;
import com.ixdatia.browser.page.fontsettings.FontSettingsActivity;
import com.ixdatia.browser.page.login.LoginActivity;
import com.ixdatia.browser.page.read.catalog.ReadCatalogDialog;
import com.ixdatia.browser.page.read.menu.ReadMenuPopup;
import com.ixdatia.browser.page.read.readmore.ReadMoreDialog;
import com.ixdatia.browser.page.read.readmore.SpeakDialog;
import com.ixdatia.browser.page.read.view.ReadViewListener;
import com.ixdatia.browser.page.read.view.readview.BaseReadView;
import com.ixdatia.browser.page.read.view.readview.EmulationReadView;
import com.ixdatia.browser.page.read.view.readview.FlowReadView;
import com.ixdatia.browser.page.read.view.readview.OriginReadView;
import com.ixdatia.browser.page.read.view.readview.PaperReadView;
import com.ixdatia.browser.page.read.view.readview.VerticalPaperReadView;
import com.ixdatia.browser.page.readearnings.ReadEarningsAct;
import com.ixdatia.browser.page.readsettings.ReadSettingsActivity;
import com.ixdatia.browser.page.search.SearchActivity;
import com.ixdatia.browser.page.share.ShareDialog;
import com.ixdatia.browser.service.DownloadBookService;
import com.ixdatia.browser.subscriber.EmptySubscriber;
import com.ixdatia.browser.utils.SimpleAnimatorListener;
import com.ixdatia.browser.utils.DialogUtils;
import com.ixdatia.browser.utils.DownloadPaths;
import com.ixdatia.browser.utils.LogUtils;
import com.ixdatia.browser.utils.ResponseChecker;
import com.ixdatia.browser.utils.ScreenUtils;
import com.ixdatia.browser.utils.ToastUtils;
import com.ixdatia.browser.utils.speech.SpeechHelper;
import com.ixdatia.browser.utils.imgloader.ImgLoader;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ReadActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key for the serialized Books.Book, both in the launching intent and in the bundle that
     * onSaveInstanceState writes.
     */
    public static final String EXTRA_BOOK = "BOOK";
    /**
     * Key for the chapter to open. A value of 0 means "use saved progress", -1 to -3 count back
     * from the last chapter, and any other positive value is a 1-based chapter number.
     */
    public static final String EXTRA_BOOK_FAST = "BOOK_FAST";

    /**
     * Created in initViews before any catalog exists. setupCatalogDialog gives it the chapter list
     * once the catalog has arrived.
     */
    private ReadCatalogDialog catalogDialog;
    private BookMarkAdapter markAdapter;
    private Drawable eyeOverlayDrawable;
    /**
     * Stays null until the first catalog load. Each call of onCatalogsLoaded replaces it through
     * setupReadView, so code that touches it between creation and that load checks for null.
     */
    private BaseReadView readView;
    private ThemeAdapter themeAdapter;

    /**
     * Book being read, taken from EXTRA_BOOK or the saved bundle. A book_id below zero takes the
     * locally imported path: the catalog comes only from CacheManager, downloads are refused, and
     * no history entry is written.
     */
    private Books.Book book;
    /**
     * Catalog in reading order, where entry i holds chapter i + 1. onCatalogsLoaded clears it and
     * refills it in place, and the same list object is handed to the read view and to the catalog
     * adapter.
     */
    private List<BookCatalogs.BookCatalog> chapters = new ArrayList<>();

    /**
     * 1-based current chapter. onCreate resolves 0 to the saved chapter, and onCatalogsLoaded
     * resolves -1 to -3 and clamps values past the end.
     */
    private int chapterIndex = 1;
    /**
     * Catalog size at the last successful load. The download button refuses to act while this is
     * 0.
     */
    private int chapterCount = 0;
    /**
     * Re-entry guard for loadChapter, set to true as soon as a load starts. Several menu buttons
     * also treat false as "no data yet" and show a toast instead of acting.
     */
    private boolean chaptersLoaded = false;
    /**
     * Set by checkLogin when it sends the user to log in. onResume consumes it once and reloads
     * the catalog.
     */
    private boolean loginPending = false;

    /**
     * Created and registered once, in the first setupReadView call, and unregistered in onDestroy.
     */
    private BatteryReceiver batteryReceiver;
    /**
     * Saved reader theme. It is -1 until initData reads it, and updateNightMode refreshes it from
     * SettingManager.
     */
    private int themeIndex = -1;

    /**
     * Set in onStart. onStop reports the elapsed milliseconds to TaskManager as reading time.
     */
    private long startTime = 0;
    /**
     * True while the menu bars are moved off screen. Taps, the back key and the download label all
     * branch on it, so each hide and show method must keep it in step with the translations.
     */
    private boolean barsHidden = false;

    /**
     * Callbacks from the active BaseReadView. They run with this activity's fields, so they depend
     * on initViews having bound the views and on setupReadView having created the view.
     */
    private final ReadViewListener readViewListener = new ReadViewListener() {

        @Override
        public void onProfitTouch() {
            profitView.setTouch();
        }


        @Override
        public void onLoadingStart() {
            //章节正在加载
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFinish() {
            //加载完毕
            loadingLayout.setVisibility(View.GONE);
            // Once the chapter is shown, the reading-profit widget becomes visible and its timer
            // starts. The content check then decides whether the failure panel stays up.
            profitView.setVisibility(View.VISIBLE);
            profitView.lauchTimer();
            showGridGuide();
            updateChapterState();
        }

        private void showGridGuide() {
            // Posted on profitView with a 500 ms delay, so the guide is built on the UI thread
            // after the loading layout has been hidden.
            profitView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NewbieGuide.with(ReadActivity.this)
                            .setLabel("grid_view_guide")
                            .addGuidePage(GuidePage.newInstance()
                                    .setLayoutRes(R.layout.guide_thumb_slide))
                            .show();
                }
            }, 500);
        }

        @Override
        public void onMenuAreaClick() {
            ReadActivity.this.toggleBars();
        }

        @Override
        public void onPageTouch() {
            // Touching a page only ever hides the menus. Showing them is left to the menu area,
            // the menu key and the full-screen button.
            if (!barsHidden) {
                hideBars();
            }
        }

        @Override
        public void onChapterChanged(int index) {
            // Keeps chapterIndex in step with paging inside the view itself, for example when the
            // reader swipes past the end of a chapter. The catalog highlight, the source label and
            // the failure panel are then brought up to date for the new chapter.
            chapterIndex = index;
            catalogDialog.getAdapter().setCurrentIndex(chapterIndex);
            catalogDialog.setCurrentIndex(chapterIndex);
            updateSourceLabel();
            updateChapterState();
        }

        // Shows the load-failure layout when the cached chapter content is missing or too short
        private void updateChapterState() {
            // Works only when chapterIndex lies in 1..chapters.size(). For example, index 3 reads
            // chapters.get(2). The chapter name is stored under "Book_" + book_id whether or not
            // the content check passes.
            if (chapterIndex > 0 && chapterIndex <= chapters.size()) {
                String content = DownloadPaths.readContent(DownloadPaths.getChapterPath(book.book_id, chapterIndex));
                SPUtils.getInstance().put("Book_" + book.book_id, chapters.get(chapterIndex - 1).name);
                // Cached text that is missing or shorter than 10 characters counts as a failed
                // chapter. A 9-character file therefore shows the retry panel.
                if (!TextUtils.isEmpty(content) && content.length() >= 10) {
                    // Visibility changes go through runOnUiThread, so they reach the UI thread
                    // whichever thread delivered the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadFailLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // The refresh button is restyled for day or night before the failure panel is
                    // shown.
                    if (AppPrefs.isNightMode()) {
                        refreshText.setTextColor(getResources().getColor(R.color.chapter_content_night));
                        refreshText.setBackgroundResource(R.drawable.shap_read_refresh_cornor20_night);
                    } else {
                        refreshText.setTextColor(getResources().getColor(R.color.chapter_content_day));
                        refreshText.setBackgroundResource(R.drawable.shap_read_refresh_cornor20);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadFailLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }

        @Override
        public void onPageTurn() {
        }

        @Override
        public void onTapArea() {
            // When the menus are hidden, a tap resumes reading in the view. Otherwise the tap
            // hides the menus and shows the full-screen menu button; unlike hideBars, it does not
            // check isFullScreenEnable first.
            if (barsHidden) {
                if (readView != null) {
                    readView.resumeReading();
                }
            } else {
                hideBars();
                fullScreenImage.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onSpeakClick() {
            if (readView == null) return;
            // Speech is paused before the dialog opens, and the dialog receives the remaining
            // timer time from the view.
            readView.pauseSpeaking();
            final SpeakDialog d = new SpeakDialog(ReadActivity.this, readView.getLeftSpeakingTime());
            d.setCallback(new SpeakDialog.Callback() {

                // Records whether the dialog asked for a pause, so that onConfirm resumes instead
                // of starting again. For example, pause then confirm calls resumeSpeaking, while
                // confirm alone calls startSpeaking. The flag is reset after each confirm.
                boolean pendingResume = false;

                @Override
                public void onPauseRequested() {
                    pendingResume = true;
                }
                @Override
                public void onResumeRequested() {
                    readView.resumeSpeaking();
                }

                @Override
                public void onStopRequested() {
                    readView.stopSpeaking();
                }

                @Override
                public void onTimerChanged(int minute) {
                    readView.setSpeakTimer(minute);
                }

                @Override
                public void onConfirm() {
                    if (pendingResume) {
                        readView.resumeSpeaking();
                    } else {
                        readView.startSpeaking();
                    }
                    pendingResume = false;

                    // If the menus were hidden, this puts back the off-screen translation and
                    // hides the navigation bar again.
                    if (barsHidden) {
                        hideBarsInstantly();
                    }
                }
            });
            d.show();
        }

        @Override
        public void onAdClick() {
        }


        /**
         * @param mode 1，加载失败，2，没有上一页，3，没有下一页
         */
        @Override
        public void onLoadStatus(int mode) {
            // The modes follow the javadoc above. Mode 1 also pushes the book name into the
            // catalog dialog before the network-failure toast.
            if (mode == 1) {
                if (!TextUtils.isEmpty(book.name)) {
                    catalogDialog.setBookName(book.name);
                }
                ToastUtils.showLong("读取内容失败，请检查网络");
            } else if (mode == 3) {
                // Local books only get a toast. Network books get a ReadMoreDialog that is created
                // once and then reused, so its type id, chapter count and last chapter name are
                // fixed at the first time it is shown. chapters must not be empty at that point.
                if (book.book_id < 0) {
                    ToastUtils.showLong("没有下一页啦");
                } else {
                    if (readMoreDialog == null) {
                        readMoreDialog = new ReadMoreDialog(ReadActivity.this, book.types_id, chapters.size(), chapters.get(chapters.size() - 1).name);
                    }
                    if (!readMoreDialog.isShowing()) {
                        readMoreDialog.show();
                    }
                }
            } else if (mode == 2) {
                ToastUtils.showLong("没有上一页啦");
            }

        }

        @Override
        public void onBuyClick() {
            // checkLogin returns true when the user is not logged in. It has already started the
            // login screen and set loginPending, so nothing else happens here.
            if (checkLogin("欲购买，请先登录")) return;
            showDownloadDialog();
        }

        @Override
        public void onAutoBuyClick() {
            // Flips the stored auto-buy flag and redraws the page so the view shows the new state.
            AppPrefs.setAutoBuy(!AppPrefs.isAutoBuy());
            readView.refresh();
        }

        @Override
        public void onZalletecAdShow(@org.jetbrains.annotations.Nullable ZalletecAd zalletec) {
            // Show and click events for this ad type are reported only when the ad object is not
            // null. A click also opens its landing page.
            if (zalletec != null) {
                zalletec.uploadShowEvent();
            }
        }

        @Override
        public void onZalletecAdClick(@org.jetbrains.annotations.Nullable ZalletecAd zalletec) {
            if (zalletec != null) {
                zalletec.uploadClickEvent();
                zalletec.openLandingPage(ReadActivity.this);
            }
        }

        @Override
        public void onHhAdShow(@org.jetbrains.annotations.Nullable HhInfo hhinfo) {
            // These ad objects are passed to the upload calls as they are, null included.
            UpLoadPay.getInstance().upLoadNativeShow(ReadActivity.this, hhinfo);
        }

        @Override
        public void onHhAdClick(@org.jetbrains.annotations.Nullable HhInfo hhinfo) {
            UpLoadPay.getInstance().upLoadNativeClick(ReadActivity.this, hhinfo);
        }

        @Override
        public void onTTAdClick(@org.jetbrains.annotations.Nullable TTFeedAd ttFeedAd, @org.jetbrains.annotations.Nullable RectF rectF) {
            // Only a debug toast is shown; no event is reported for this ad type.
            ToastUtils.showDebug("Mainis点击");
        }

        @Override
        public void onTTAdShow(@org.jetbrains.annotations.Nullable TTFeedAd ttFeedAd) {
            ToastUtils.showDebug("Mainis展示");
        }

    };
    /**
     * Created lazily in onLoadStatus when the last page is passed. saveThemeIndex and the ad
     * refresh event notify it only if it exists.
     */
    private ReadMoreDialog readMoreDialog = null;
    /**
     * The view fields below are bound in initViews and are null before it runs.
     */
    LinearLayout loadFailLayout;
    TextView refreshText;
    TextView researchText;
    ImageView backImage;
    TextView refreshChapterText;
    LinearLayout websiteLayout;
    TextView websiteText;
    FrameLayout readWidgetLayout;
    LinearLayout topLayout;
    TextView tocTitleText;
    ImageView modeImage;
    ReadProfitView profitView;
    LinearLayout tocLayout;
    LinearLayout bottomLayout;
    RelativeLayout rootLayout;
    TextView downloadProgressText;
    LinearLayout aaSetLayout;
    SeekBar lightnessSeekBar;
    LinearLayout markLayout;

    RecyclerView markList;
    TextView eyeshieldText;
    RecyclerView themeList;
    ImageView fullScreenImage;


    SimpleDraweeView loadingImage;

    LinearLayout loadingLayout;

    TextView loadingText;

    TextView fontSetText;

    TextView pageModeText;

    TextView emulationText;

    TextView scrollModeText;

    TextView upDownModeText;

    TextView noAnimText;

    /**
     * Created once, so that setupSettingsPanel can run on every catalog load without stacking
     * another spacing decoration onto themeList.
     */
    private RecyclerView.ItemDecoration itemDecoration = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            // Book and chapter are resolved before super.onCreate. The empty catch swallows any
            // failure here, such as a null book during the progress lookup, and leaves whatever
            // values were set before the failure.
            book = (Books.Book) getIntent().getSerializableExtra(EXTRA_BOOK);
            if (book == null && null != savedInstanceState) {
                book = (Books.Book) savedInstanceState.getSerializable(EXTRA_BOOK);
            }
            chapterIndex = getIntent().getIntExtra(EXTRA_BOOK_FAST, 0);

            // A chapter of 0 means the caller named none, so the saved chapter is used. For
            // example, if saved progress is {12, …}, the reader opens chapter 12.
            if (chapterIndex == 0) {
                chapterIndex = SettingManager.getInstance().getReadProgress(book.book_id)[0];
            }
        } catch (Exception e) {
        }
        // Starts fetching the source prefix list that getSourceIndex later reads to build the
        // website label.
        loadXpath();
        XsApp.getInstance().trackEvent(UiStrings.EVENT_READ_PAGE);
        AppPrefs.saveLastBook(book);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent is called first so that getIntent returns the new extras. Books.Book.equals
        // decides whether this is the same book.
        Books.Book book = (Books.Book) getIntent().getSerializableExtra(EXTRA_BOOK);
        if (book.equals(this.book)) {
            // For the same book, the catalog and view are kept. Only the chapter is re-resolved (0
            // again meaning saved progress), and the guard is cleared so loadChapter actually
            // reloads. A different book recreates the activity.
            chapterIndex = getIntent().getIntExtra(EXTRA_BOOK_FAST, 0);
            if (chapterIndex == 0) {
                chapterIndex = SettingManager.getInstance().getReadProgress(book.book_id)[0];
            }
            chaptersLoaded = false;
            loadChapter(chapterIndex);
            hideBars();
        } else {
            recreate();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the book from the bundle when the intent no longer carries it.
        if (book != null) {
            outState.putSerializable(EXTRA_BOOK, book);
        }
    }

    public static void start(Context context, Books.Book book) {
        // Passes chapter 0, which makes onCreate fall back to the saved reading progress.
        start(context, book, 0);
    }

    /** The names other screens open the reader by: without a chapter (saved progress) or at one. */
    public static void invoke(Context context, Books.Book book) {
        start(context, book);
    }

    public static void startAtChapter(Context context, Books.Book book, int chapterIndex) {
        start(context, book, chapterIndex);
    }

    public static void invoke(Context context, Books.Book book, int chapterIndex) {
        start(context, book, chapterIndex);
    }

    /**
     * Shared entry point. A null book only gets a toast. Otherwise it records history, reorders
     * the shelf, tracks analytics and starts ReadActivity with both extras.
     */
    public static void start(Context context, Books.Book book, int chapterIndex) {
        if (book == null) {
            ToastUtils.showShort("所看书籍不存在");
            return;
        }
        XsApp.getInstance().trackEventWithValue(UiStrings.EVENT_OPEN_BOOK, book.name);
        List<BookCatalogs.BookCatalog> chapters = new ArrayList<>();
        // An explicit chapter is written as saved progress with offsets 0 and 0. loadChapter then
        // matches progress[0] and opens that chapter at its start; for example, chapter 5 is saved
        // as {5, 0, 0}.
        if (chapterIndex > 0) {
            SettingManager.getInstance().saveReadProgress(book.book_id, chapterIndex, 0, 0);
        }
        // History is written only for network books with a positive id. The write runs on the io
        // scheduler through a one-item Observable and its result is ignored.
        if (book.book_id > 0) {
            Observable.just("")
                    .map(new Func1<String, String>() {
                        @Override
                        public String call(String query) {
                            History history = new History();
                            history.setBook_id(book.book_id);
                            history.setSource_id(book.source_id);
                            history.setBook_name(book.name);
                            history.setAuthor(book.author);
                            history.setState(book.is_action ? 1 : 0);
                            history.setCate_name(book.types);
                            history.setCate_id(book.types_id);
                            history.setCover(book.corver_url);
                            history.setIntro(book.info);
                            // read_time is stored in whole seconds. For example, 12,345 ms times
                            // 0.001 gives 12.345, and the cast makes it 12.
                            history.setRead_time((long) (System.currentTimeMillis() * 0.001));
                            history.setState_local(0);
                            HistoryManager.INSTANCE.saveOrUpdate(history);
                            return "";
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String str) {
                        }
                    });
        }
        // A book already on the shelf is moved to the front after a one-second pause on its own
        // thread, for example [A, B, C] becomes [C, A, B] when C is opened, and the shelf is then
        // notified.
        if (XsApp.getInstance().getBookList().contains(book)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        XsApp.getInstance().getBookList().remove(book);
                        XsApp.getInstance().getBookList().add(0, book);
                        AddressSelection.notifyBookShelfChanged();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        // Books with source_status 1 are tracked separately. The same status also hides the
        // website label and changes the loading text in this screen.
        if (book.source_status == 1) {
            XsApp.getInstance().trackEventWithValue(UiStrings.EVENT_OPEN_OWN_SOURCE_BOOK, book.name);
        }
        // context must be an Activity, because the transition override casts it and throws
        // ClassCastException otherwise.
        context.startActivity(new Intent(context, ReadActivity.class).putExtra(ReadActivity.EXTRA_BOOK, book).putExtra(ReadActivity.EXTRA_BOOK_FAST, chapterIndex));
        ((Activity) context).overridePendingTransition(R.anim.stay_1, R.anim.stay_1);
    }

    private void loadXpath() {
        // Only a response whose code passes ResponseChecker replaces the app-wide list and the
        // saved copy. Errors fall through to EmptySubscriber's handling.
        BookApi.getSearchInstance().getXpathList().subscribe(new EmptySubscriber<XpathResp>() {
            @Override
            public void onSuccess(XpathResp response) {

                if (ResponseChecker.instance.isSuccess(response.code)) {
                    XsApp.getInstance().setXpathList(response.getResult());
                    AppPrefs.saveXpath(response);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    @Override
    public int getLayoutId() {
        // Besides returning the layout, this initializes SpeechHelper and applies the eye-shield
        // overlay, so both happen whenever the base class asks for the layout.
        SpeechHelper.init();
        updateEyeshieldOverlay();
        return R.layout.activity_read;
    }

    @Override
    public void initViews() {
        // Views are looked up by id here and kept in fields, since the listener callbacks and menu
        // actions use them throughout.
        loadFailLayout = findViewById(R.id.llLoadFail);
        refreshText = findViewById(R.id.tvRefresh);
        researchText = findViewById(R.id.tvResearch);
        backImage = findViewById(R.id.ivBack);
        refreshChapterText = findViewById(R.id.tvRefreshChapter);
        websiteLayout = findViewById(R.id.llWebsite);
        websiteText = findViewById(R.id.tvWebsite);
        readWidgetLayout = findViewById(R.id.flReadWidget);
        topLayout = findViewById(R.id.llBookReadTop);
        tocTitleText = findViewById(R.id.tvBookReadTocTitle);
        modeImage = findViewById(R.id.tvBookReadMode);
        profitView = findViewById(R.id.readProfitView);
        tocLayout = findViewById(R.id.llBookReadToc);
        bottomLayout = findViewById(R.id.llBookReadBottom);
        rootLayout = findViewById(R.id.rlBookReadRoot);
        downloadProgressText = findViewById(R.id.tvDownloadProgress);
        aaSetLayout = findViewById(R.id.rlReadAaSet);
        lightnessSeekBar = findViewById(R.id.seekbarLightness);
        markLayout = findViewById(R.id.rlReadMark);
        markList = findViewById(R.id.lvMark);
        eyeshieldText = findViewById(R.id.tv_eyeshield);
        themeList = findViewById(R.id.gvTheme);
        fullScreenImage = findViewById(R.id.iv_full_screen_menu);
        loadingImage = findViewById(R.id.read_sdv_loading);
        loadingLayout = findViewById(R.id.read_ll_loading);
        // The loading animation is loaded into loadingImage as soon as that view is found.
        ImgLoader.INSTANCE.loadResImg(loadingImage, R.mipmap.gif_transcoding);
        loadingText = findViewById(R.id.tvLoading);
        fontSetText = findViewById(R.id.tvFontSet);
        pageModeText = findViewById(R.id.tvPage);
        emulationText = findViewById(R.id.tvEmulation);
        scrollModeText = findViewById(R.id.tvScroll);
        upDownModeText = findViewById(R.id.tvUpDown);
        noAnimText = findViewById(R.id.tvNoAnim);

        // This must follow the lookups, because bindClickListeners calls setOnClickListener on the
        // profitView field directly.
        bindClickListeners();

        // The catalog dialog exists from here on, before any chapters arrive. readViewListener and
        // onCatalogsLoaded call it without null checks.
        catalogDialog = new ReadCatalogDialog(ReadActivity.this);

        // A tap on the reading container toggles the menus, in the same way as the view's own
        // menu-area callback.
        readWidgetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBars();
            }
        });
    }

    @Override
    public void initData() {
        // source_status 1 picks the plain loading text and shows the book name in the top bar.
        // Other sources show the online-transcoding text.
        loadingText.setText(book.source_status == 1 ? "正在加载中..." : "在线转码中...");
        if (book.source_status == 1) {
            if (!TextUtils.isEmpty(book.name)) {
                tocTitleText.setText(book.name);
            }
        }
        // The saved theme is applied to the root background before any read view exists.
        themeIndex = SettingManager.getInstance().getReadTheme();

        ThemeManager.setBackground(rootLayout, themeIndex, true);
        // The read-state notification is delayed by one second.
        tocTitleText.postDelayed(new Runnable() {
            @Override
            public void run() {
                AddressSelection.notifyReadStateChanged();
            }
        }, 1000);
        // Catalog loading is wrapped so that an exception raised while starting it does not stop
        // reportBookView from running.
        try {
            loadCatalogs();
        } catch (Exception e) {
        }
        reportBookView(book);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The start of the visible period that onStop measures.
        startTime = System.currentTimeMillis();
        SPUtils.getInstance().put("lastAct", "");   // onStop's mark holds only while the reader is stopped
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Elapsed visible time in milliseconds. For example, stopping 90,000 ms after onStart adds
        // 90,000 to the saved reading time.
        long t = System.currentTimeMillis() - startTime;
        TaskManager.INSTANCE.saveReadTime(t);

        // Marks the reader as the last stopped screen. onStart and onDestroy clear this mark.
        SPUtils.getInstance().put("lastAct", "ReadActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings changed on other screens are applied again each time the reader comes back:
        // full-screen button, keep-screen-on, orientation lock and font label.
        if (readView != null) readView.onResume();

        if (SettingManager.getInstance().isFullScreenEnable()) {
            fullScreenImage.setVisibility(View.VISIBLE);
        } else {
            fullScreenImage.setVisibility(View.GONE);
        }

        if (AppPrefs.isKeepScreenOn()) {
            // Paired with onPause, which turns keep-screen-on off again.
            com.ixdatia.browser.utils.ScreenUtils.setKeepScreenOn(this, true);
        }

        if (AppPrefs.isScreenRotationLock()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Re-hiding puts back the navigation-bar state, which the system can show again while
        // another screen is on top.
        if (barsHidden) {
            hideBarsInstantly();
        }
        // Runs once after a login that checkLogin started, so the catalog is reloaded with the new
        // account.
        if (loginPending) {
            loginPending = false;
            loadCatalogs();
        }
        loadFontName();
    }

    private void loadCatalogs() {
        // Local books (book_id below zero) never use the network and load the cached catalog
        // directly.
        if (book.book_id < 0) {
            onCatalogsLoaded(CacheManager.getInstance().getCatalogs(book.book_id));
            return;
        }
        BookApi.getSearchInstance().getCatalog(book.source_id, book.book_id).subscribe(new EmptySubscriber<BookCatalogs>() {
            @Override
            public void onSuccess(BookCatalogs response) {
                // A non-empty network catalog is shown and then cached. An empty list or a failure
                // falls back to the cache, which may itself be null or empty; onCatalogsLoaded
                // then only clears chapters.
                List<BookCatalogs.BookCatalog> list = response.result;
                if (list != null && !list.isEmpty()) {
                    onCatalogsLoaded(list);
                    CacheManager.getInstance().saveCatalogs(book.book_id, list);
                } else {
                    onCatalogsLoaded(CacheManager.getInstance().getCatalogs(book.book_id));
                }
            }

            @Override
            public void onFailure(String msg) {
                onCatalogsLoaded(CacheManager.getInstance().getCatalogs(book.book_id));
            }
        });

    }

    private void loadFontName() {
        // The font loads asynchronously. The callback sets the label's typeface and shows the
        // font's display name followed by ">".
        String fontName = FontManager.INSTANCE.getCurrentFont();

        FontManager.INSTANCE.loadFont(fontName, new Function1<Typeface, Unit>() {
            @Override
            public Unit invoke(Typeface typeface) {
                fontSetText.setTypeface(typeface);
                fontSetText.setText(FontManager.INSTANCE.getName(fontName) + ">");

                return null;
            }
        });
    }

    private void updateMenuColors(int index) {
        // All five mode labels are greyed, then one is highlighted. Values 1 to 4 pick their own
        // label and any other value highlights the no-animation label; for example, flip style 3
        // highlights the scroll label.
        pageModeText.setTextColor(Color.parseColor("#aaaaaa"));
        emulationText.setTextColor(Color.parseColor("#aaaaaa"));
        scrollModeText.setTextColor(Color.parseColor("#aaaaaa"));
        upDownModeText.setTextColor(Color.parseColor("#aaaaaa"));
        noAnimText.setTextColor(Color.parseColor("#aaaaaa"));

        if (index == 1) {
            pageModeText.setTextColor(Color.parseColor("#397DFB"));
        } else if (index == 2){
            emulationText.setTextColor(Color.parseColor("#397DFB"));
        } else if (index == 3){
            scrollModeText.setTextColor(Color.parseColor("#397DFB"));
        } else if (index == 4){
            upDownModeText.setTextColor(Color.parseColor("#397DFB"));
        } else {
            noAnimText.setTextColor(Color.parseColor("#397DFB"));
        }
    }

    public void onCatalogsLoaded(List<BookCatalogs.BookCatalog> data) {
        // chapters is cleared even when data is null or empty, which leaves the old read view in
        // place with an empty list.
        chapters.clear();
        if (data != null && !data.isEmpty()) {
            chapters.addAll(data);

            // -1, -2, -3 count back from the last chapter
            if (chapterIndex == -1 || chapterIndex == -2 || chapterIndex == -3) {
                // For example, with 100 chapters, -1 becomes 100 + (-1) + 1 = 100 and -3 becomes
                // 98.
                chapterIndex = chapters.size() + chapterIndex + 1;
            }
            chapterCount = chapters.size();
            // Cleared so that the loadChapter call below is not skipped by the guard.
            chaptersLoaded = false;

            // Order matters here. setupReadView calls updateNightMode, which uses themeAdapter, so
            // setupSettingsPanel must run before it. The catalog dialog needs chapters and
            // chapterIndex to be set first.
            setupCatalogDialog();
            setupSettingsPanel();
            setupMarkList();
            setupReadView();

            // A saved chapter past the end, for example 120 when the catalog now has 100, is
            // clamped to 100. The menus are shown and a click on the catalog entry is posted.
            if (chapterIndex > chapterCount) {
                showBars();
                chapterIndex = chapterCount;
                catalogDialog.getAdapter().setCurrentIndex(chapterIndex);
                catalogDialog.setCurrentIndex(chapterIndex);
                // 触发目录跳转
                tocLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        tocLayout.performClick();
                    }
                });
            }
            loadChapter(chapterIndex);

            // A null message shows the queued-download label if a download for this book is
            // waiting.
            updateDownloadProgress((DownloadMessage) null);

            // Stores the current chapter name under "Book_" + book_id, as updateChapterState does.
            if (chapterIndex > 0 && chapterIndex <= chapters.size()) {
                SPUtils.getInstance().put("Book_" + book.book_id, chapters.get(chapterIndex - 1).name);
            }
        }

        // This runs even when the catalog was empty, so the mode labels always match the stored
        // flip style.
        updateMenuColors(AppPrefs.getFlipStyle());
    }

    private void setupCatalogDialog() {
        // chapterIndex is passed so the adapter can mark the current chapter.
        catalogDialog.getAdapter().setChapters(book.book_id, chapterIndex, chapters);
        catalogDialog.getAdapter().setOnChapterSelected(new Function2<Dialog, Integer, Unit>() {
            @Override
            public Unit invoke(Dialog dialog, Integer integer) {
                // Picking a chapter dismisses the dialog, moves the highlight, clears the guard so
                // the load goes ahead, and hides the menus.
                dialog.dismiss();
                chapterIndex = integer;
                catalogDialog.getAdapter().setCurrentIndex(chapterIndex);
                catalogDialog.setCurrentIndex(chapterIndex);
                chaptersLoaded = false;
                loadChapter(chapterIndex);
                hideBars();
                return null;
            }
        });
    }

    private void setupMarkList() {
        markList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // A new adapter is created on each catalog load. refreshMarks fills it when the bookmark
        // panel opens.
        markAdapter = new BookMarkAdapter(this);
        markAdapter.setListener(new Function1<BookMarkBean, Unit>() {
            @Override
            public Unit invoke(BookMarkBean bean) {
                if (readView != null) {
                    // Jumps to the saved chapter and its start and end offsets, in the same
                    // three-element form that getReadPos returns.
                    readView.setPosition(new int[]{bean.getChapter(), bean.getStartPos(), bean.getEndPos()});
                }
                hideBars();
                return null;
            }
        });
        markList.setAdapter(markAdapter);
    }

    private void setupSettingsPanel() {
        // The listener is attached before setProgress. BrightnessListener ignores changes that are
        // not from the user, so the initial setProgress does not write the brightness back.
        lightnessSeekBar.setMax(100);
        lightnessSeekBar.setOnSeekBarChangeListener(new BrightnessListener());
        lightnessSeekBar.setProgress(SettingManager.getInstance().getReadBrightness());

        themeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        if (itemDecoration == null) {
            itemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // The first theme swatch gets 10 dp on its left, and every swatch gets 10 dp
                    // on its right.
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.left = ScreenUtils.dpToPx(10);
                    }
                    outRect.right = ScreenUtils.dpToPx(10);
                }
            };
            themeList.addItemDecoration(itemDecoration);
        }

        // Recreated on each catalog load from the current theme index, and marked selected.
        themeAdapter = new ThemeAdapter(this);
        themeAdapter.setData(ThemeManager.getReaderThemeData(themeIndex));
        themeAdapter.setSelected(themeIndex);
        themeList.setAdapter(themeAdapter);
        themeAdapter.setListener(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(final Integer integer) {
                // Entry 5 opens a color picker instead of applying a preset. In day mode, picker
                // index 0 saves a custom background as theme 5, and any other index sets the text
                // color. Night mode ignores the choice.
                if (integer == 5) {
                    setViewsGone(aaSetLayout);
                    new AmbilWarnaDialog(ReadActivity.this, SettingManager.getInstance().getReadThemeCostomColor(), new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {

                        }

                        @Override
                        public void onReset(AmbilWarnaDialog dialog) {
                            // Reset returns to theme 3, stores -1 as "no custom background", and
                            // restores the default day text and title colors.
                            saveThemeIndex(3);
                            SettingManager.getInstance().saveReadThemeCostomColor(-1);
                            updateNightMode();
                            SettingManager.getInstance().saveReadFontCostomColor(ContextCompat.getColor(ReadActivity.this, R.color.chapter_content_day));
                            if (readView != null) {
                                readView.setTextColor(ContextCompat.getColor(ReadActivity.this, R.color.chapter_content_day),
                                        ContextCompat.getColor(ReadActivity.this, R.color.chapter_title_day));
                            }
                        }

                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color, int index) {
                            if (!AppPrefs.isNightMode()) {
                                if (index == 0) {

                                    saveThemeIndex(integer);
                                    SettingManager.getInstance().saveReadThemeCostomColor(color);
                                    updateNightMode();
                                } else {
                                    Log.e("color", color + "");
                                    SettingManager.getInstance().saveReadFontCostomColor(color);
                                    if (readView != null) {
                                        readView.setTextColor(color, color);
                                    }
                                }
                            }

                        }
                    }
                    ).show();
                } else {
                    // A preset theme is saved and applied at once through updateNightMode.
                    saveThemeIndex(integer);
                    updateNightMode();
                }

                return null;
            }
        });
        if (AppPrefs.isEyeShield()) {
            eyeshieldText.setTextColor(Color.parseColor("#ff0000"));
        } else {
            eyeshieldText.setTextColor(Color.parseColor("#aaaaaa"));
        }
    }

    private void saveThemeIndex(int integer) {
        // Persists the theme and tells an open ReadMoreDialog so it can refresh its content.
        SettingManager.getInstance().saveReadTheme(integer);


        if (readMoreDialog != null) {
            readMoreDialog.notifyAdInfo();
        }
    }

    private void setupReadView() {
        // Flip styles map to views as 1 paper, 2 emulation, 3 flow, 4 vertical paper and 5 origin.
        // These match the values that switchReadMode stores from the five mode labels.
        if (AppPrefs.getFlipStyle() == 2) {
            readView = new EmulationReadView(this, book.source_status, book.source_id, book.book_id, chapters, readViewListener);
        } else if (AppPrefs.getFlipStyle() == 1) {
            readView = new PaperReadView(this, book.source_status, book.source_id, book.book_id, chapters, readViewListener);
        }else if (AppPrefs.getFlipStyle() == 3) {
            readView = new FlowReadView(this, book.source_status, book.source_id, book.book_id, chapters, readViewListener);
        } else if (AppPrefs.getFlipStyle() == 4) {
            readView = new VerticalPaperReadView(this, book.source_status, book.source_id, book.book_id, chapters, readViewListener);
        } else if (AppPrefs.getFlipStyle() == 5) {
            readView = new OriginReadView(this, book.source_status, book.source_id, book.book_id, chapters, readViewListener);
        }
        // The theme is applied before the view is attached. removeAllViews keeps at most one read
        // view in the container when catalogs load again.
        updateNightMode();
        readWidgetLayout.removeAllViews();
        readWidgetLayout.addView(readView);

        // Registered only once. Battery-changed is a sticky broadcast, so the current level
        // arrives right after registration; time ticks are delivered too, but onReceive acts only
        // on battery changes.
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_TIME_TICK);
            registerReceiver(batteryReceiver, filter);
        }
    }

    public synchronized void loadChapter(int index) {
        // A second call returns at once until the flag is cleared, which also blocks calls that
        // overlap across threads, because the method is synchronized.
        if (chaptersLoaded) return;

        hideBarsInstantly();
        chaptersLoaded = true;

        this.chapterIndex = index;
        int[] progress = SettingManager.getInstance().getReadProgress(book.book_id);
        int[] position;

        // The saved offsets are reused only when opening the saved chapter. For example, saved {7,
        // 300, 420} gives position {300, 420} for chapter 7 and {0, 0} for chapter 8.
        if (this.chapterIndex == progress[0]) {
            position = new int[]{progress[1], progress[2]};
        } else position = new int[]{0, 0};
        // With no read view yet, only the index and the source label change.
        if (readView != null) {
            readView.loadChapter(this.chapterIndex, position);
        }
        updateSourceLabel();
    }

    private synchronized void hideBarsInstantly() {
        // The flag is set at once. The translations are posted so they run on the UI thread using
        // the measured heights of the bars.
        barsHidden = true;
        topLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (topLayout != null && bottomLayout != null && modeImage != null) {
                        topLayout.setTranslationY(-topLayout.getHeight());
                        bottomLayout.setTranslationY(bottomLayout.getHeight());
                        // The mode button slides right by 1.4 times its width, for example 56 px
                        // for a 40 px button.
                        modeImage.setTranslationX((float) (modeImage.getWidth() * 1.4));
                    }
                    ImmersionBar.with(ReadActivity.this).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
                } catch (Exception e) {
                }

                // The download label and both side panels are closed together with the bars.
                setViewsGone(downloadProgressText, aaSetLayout, markLayout);
            }
        });
    }

    private synchronized void hideBars() {
        try {
            barsHidden = true;
            // The full-screen button appears only when that setting is on.
            if (SettingManager.getInstance().isFullScreenEnable()) {
                fullScreenImage.setVisibility(View.VISIBLE);
            }
            setViewsGone(downloadProgressText, aaSetLayout, markLayout);

            // Each animation starts from 0, so the bars slide out from their shown position over
            // 300 ms. profitView becomes visible when the animation ends.
            ObjectAnimator topOa = ObjectAnimator.ofFloat(topLayout, "translationY", 0, -topLayout.getHeight());
            ObjectAnimator bottomOa = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, bottomLayout.getHeight());
            ObjectAnimator modelOa = ObjectAnimator.ofFloat(modeImage, "translationX", 0, (float) (modeImage.getWidth() * 1.4));

            AnimatorSet animatorSet = new AnimatorSet().setDuration(300);
            animatorSet.play(topOa).with(bottomOa).with(modelOa);
            animatorSet.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(@org.jetbrains.annotations.Nullable Animator animation) {
                    super.onAnimationEnd(animation);
                    profitView.setVisibility(View.VISIBLE);
                }
            });
            animatorSet.start();
            ImmersionBar.with(ReadActivity.this).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
        } catch (Exception e) {

        }

    }

    private synchronized void showBarsInstantly() {
        // Only the top bar is moved back, and barsHidden is not changed here.
        topLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (topLayout != null) {
                        topLayout.setTranslationY(0);
                    }
                    ImmersionBar.with(ReadActivity.this).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
                } catch (Exception e) {

                }
            }
        });
    }

    private synchronized void showBars() {
        try {
            // The flag is cleared before animating. Each animation starts from the current
            // translation, so a half-finished hide reverses smoothly.
            barsHidden = false;
            ObjectAnimator topOa = ObjectAnimator.ofFloat(topLayout, "translationY", topLayout.getTranslationY(), 0);
            ObjectAnimator bottomOa = ObjectAnimator.ofFloat(bottomLayout, "translationY", bottomLayout.getTranslationY(), 0);
            ObjectAnimator modelOa = ObjectAnimator.ofFloat(modeImage, "translationX", modeImage.getTranslationX(), 0);

            AnimatorSet animatorSet = new AnimatorSet().setDuration(300);
            animatorSet.play(topOa).with(bottomOa).with(modelOa);
            animatorSet.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the bars are back, the download label is shown again if this book has a
                    // queued download.
                    updateDownloadProgress((DownloadMessage) null);
                }
            });
            animatorSet.start();
            ImmersionBar.with(ReadActivity.this).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
        } catch (Exception e) {

        }

    }

    private synchronized void toggleBars() {
        // The single switch used by the menu area, the menu key and the reading container.
        if (!barsHidden) {
            hideBars();
        } else {
            showBars();
        }
    }

    private void bindClickListeners() {
        // Every control sends its click to onClick below, which dispatches on the view id.
        profitView.setOnClickListener(this);//阅读赚钱
        findViewById(R.id.tvRefresh).setOnClickListener(this);//重新加载
        findViewById(R.id.tvResearch).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);//return
        findViewById(R.id.tvRefreshChapter).setOnClickListener(this);//刷新
        findViewById(R.id.iv_more_menu).setOnClickListener(this);
        findViewById(R.id.tvBookSpeakRead).setOnClickListener(this);
        findViewById(R.id.tvBookReadMode).setOnClickListener(this);
        findViewById(R.id.tvBookReadSettings).setOnClickListener(this);
        findViewById(R.id.tvBookReadDownload).setOnClickListener(this);
        findViewById(R.id.tvBookMark).setOnClickListener(this);
        findViewById(R.id.llBookReadToc).setOnClickListener(this);
        findViewById(R.id.ivBrightnessMinus).setOnClickListener(this);
        findViewById(R.id.ivBrightnessPlus).setOnClickListener(this);
        findViewById(R.id.tvFontsizeMinus).setOnClickListener(this);
        findViewById(R.id.tvFontsizePlus).setOnClickListener(this);
        findViewById(R.id.tvHightsizeMinus).setOnClickListener(this);
        findViewById(R.id.tvHightsizePlus).setOnClickListener(this);
        findViewById(R.id.tvClear).setOnClickListener(this);
        findViewById(R.id.tv_more_settings).setOnClickListener(this);
        findViewById(R.id.tvChapterError).setOnClickListener(this);
        findViewById(R.id.tv_eyeshield).setOnClickListener(this);
        findViewById(R.id.tvAddMark).setOnClickListener(this);
        findViewById(R.id.iv_full_screen_menu).setOnClickListener(this);


        findViewById(R.id.tvFontSet).setOnClickListener(this);
        findViewById(R.id.tvPage).setOnClickListener(this);
        findViewById(R.id.tvEmulation).setOnClickListener(this);
        findViewById(R.id.tvScroll).setOnClickListener(this);
        findViewById(R.id.tvUpDown).setOnClickListener(this);
        findViewById(R.id.tvNoAnim).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFontSet://文字设置
            {
                hideBars();
                FontSettingsActivity.S.invoke(this);
            }
            break;
            case R.id.tvPage://page模式
            {
                // The values passed to switchReadMode are the flip styles that setupReadView and
                // updateMenuColors use.
                switchReadMode(1);
            }
            break;
            case R.id.tvEmulation://仿真模式
            {
                switchReadMode(2);
            }
            break;
            case R.id.tvScroll://滚动模式
            {
                switchReadMode(3);
            }
            break;
            case R.id.tvUpDown://上下滑动模式
            {
                switchReadMode(4);
            }
            break;
            case R.id.tvNoAnim://无动画模式
            {
                switchReadMode(5);
            }
            break;
            case R.id.readProfitView:
                ReadEarningsAct.Companion.invoke(this);
                break;
            case R.id.tvAddMark://添加书签
            {
                if (readView == null) return;
                // getReadPos gives chapter, start and end. The title is filled only for a chapter
                // in range, and duplicates are detected by headline rather than by position, so a
                // second mark on another page with the same headline is refused.
                int[] position = readView.getReadPos();
                BookMark mark = new BookMark();
                mark.chapter = position[0];
                mark.startPos = position[1];
                mark.endPos = position[2];
                if (mark.chapter >= 1 && mark.chapter <= chapters.size()) {
                    mark.title = chapters.get(mark.chapter - 1).name;
                }
                mark.desc = readView.getHeadLine();
                if (!BookMarkManager.INSTANCE.hasBookMark(book.book_id, readView.getHeadLine())) {
                    BookMarkBean bookMark = new BookMarkBean(book.book_id, position[0], mark.title, position[1], position[2], readView.getHeadLine());
                    BookMarkManager.INSTANCE.saveBookMark(bookMark);
                    ToastUtils.showShort("添加书签成功");
                    refreshMarks();
                } else {
                    ToastUtils.showShort("书签已存在");
                }
            }
            break;

            case R.id.tvClear://清除书签
            {
                // Removes every bookmark of this book, then reloads the list.
                BookMarkManager.INSTANCE.remove(book.book_id);
                refreshMarks();
            }
            break;

            case R.id.iv_full_screen_menu:
                showBars();
                fullScreenImage.setVisibility(View.GONE);
                break;
            case R.id.tvFontsizePlus:
                // Sizes are stored in px and adjusted in whole dp within 12 to 26. For example, 20
                // dp becomes dpToPx(21); at 26 the plus button does nothing.
                int fontSize = ScreenUtils.pxToDp(SettingManager.getInstance().getReadFontSize());
                if (fontSize < 26 && readView != null) {
                    readView.setFontSize(ScreenUtils.dpToPx(fontSize + 1));
                }
                break;
            case R.id.tvFontsizeMinus:
                fontSize = ScreenUtils.pxToDp(SettingManager.getInstance().getReadFontSize());
                if (fontSize > 12 && readView != null) {
                    readView.setFontSize(ScreenUtils.dpToPx(fontSize - 1));
                }
                break;

            case R.id.tvHightsizePlus:
                // Spacing moves in steps of 0.1 while the current ratio is below 1.3 or above 0.5.
                // The bound is checked before the step, so for example 1.25 would become 1.35.
                float ratio = AppPrefs.getLineSpaceRatio();
                if (ratio < 1.3 && readView != null) {
                    readView.setLineSpace(ratio + 0.1f);
                }
                break;
            case R.id.tvHightsizeMinus:
                ratio = AppPrefs.getLineSpaceRatio();
                if (ratio > 0.5 && readView != null) {
                    readView.setLineSpace(ratio - 0.1f);
                }
                break;

            case R.id.tv_eyeshield:
                // Flips the stored flag, recolors the label, and adds or removes the window
                // overlay.
                if (AppPrefs.isEyeShield()) {
                    AppPrefs.setEyeShield(false);
                    eyeshieldText.setTextColor(Color.parseColor("#aaaaaa"));
                    updateEyeshieldOverlay();
                } else {
                    AppPrefs.setEyeShield(true);
                    eyeshieldText.setTextColor(Color.parseColor("#ff0000"));
                    updateEyeshieldOverlay();
                }
                break;

            case R.id.ivBrightnessPlus:
                // Brightness moves in steps of 2 and is locked while auto brightness is on. For
                // example, 98 becomes 100, and 99 or more is left alone. The seek bar update is
                // programmatic, so its listener does not save the value a second time.
                int brightness = SettingManager.getInstance().getReadBrightness();
                if (brightness < 99 && !SettingManager.getInstance().isAutoBrightness()) {
                    lightnessSeekBar.setProgress(brightness + 2);
                    ScreenUtils.setBrightness(brightness + 2, this);
                    SettingManager.getInstance().saveReadBrightness(brightness + 2);
                }
                break;
            case R.id.ivBrightnessMinus:
                brightness = SettingManager.getInstance().getReadBrightness();
                if (brightness > 2 && !SettingManager.getInstance().isAutoBrightness()) {
                    lightnessSeekBar.setProgress(brightness - 2);
                    ScreenUtils.setBrightness(brightness - 2, this);
                    SettingManager.getInstance().saveReadBrightness(brightness - 2);
                }
                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.tv_more_settings:
                hideBars();
                ReadSettingsActivity.Companion.launch(this);
                break;
            case R.id.tvRefresh:
            case R.id.tvRefreshChapter:
                // The loading indicator appears first and is dismissed on the early return when
                // there is no catalog or no valid chapter.
                showLoading();
                if (chapters.size() == 0 || chapterIndex < 1) {
                    dismissLoading();
                    return;
                }
                Map<String, String> featItem = new HashMap<>();
                featItem.put("sid", book.source_id + "");
                featItem.put("nid", book.book_id + "");
                // The request uses the 0-based list position (chapterIndex - 1) together with that
                // chapter's id and url, and sends sid, nid and cid in the extra map.
                featItem.put("cid", chapters.get(chapterIndex - 1)._id + "");
                BookApi.getInstance().loadChapterAsync(book.source_status, chapterIndex - 1, chapters.get(chapterIndex - 1)._id, book.source_id, chapters.get(chapterIndex - 1).url, featItem, 1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new EmptySubscriber<ChapterWrapper>() {
                            @Override
                            public void onSuccess(ChapterWrapper response) {
                                if (response != null && response.code == 200) {
                                    // Only a 200 response whose isvip is 0, 2 or 4 caches the new
                                    // text and hides the failure panel. Every success, whatever
                                    // its result, clears the guard and reloads the chapter.
                                    if (response.rows.isvip == 0 || response.rows.isvip == 2 || response.rows.isvip == 4) {
                                        if (!barsHidden) {
                                            hideBars();
                                        }
                                        if (!TextUtils.isEmpty(response.rows.content)) {
                                            CacheManager.getInstance().saveChapter(book.book_id, chapterIndex, response.rows.content);
                                        }
                                        ToastUtils.showShort("刷新成功");
                                        loadFailLayout.setVisibility(View.GONE);
                                    }
                                }
                                chaptersLoaded = false;
                                loadChapter(chapterIndex);

                            }

                            @Override
                            public void onFailure(String msg) {
                                ToastUtils.showShort("刷新失败");
                            }

                            @Override
                            public void onFinish(boolean success, ChapterWrapper response, Throwable t) {
                                // Dismissing the loading indicator is left to onFinish, so it is
                                // not repeated in the success and failure branches.
                                dismissLoading();
                            }
                        });
                break;
            case R.id.tvResearch:
                // Opens search for this book's title, then finishes through super.finish 500 ms
                // later, which skips the guide and add-to-shelf steps of the overridden finish.
                SearchActivity.LAUNCHER.launch(this, book.name, 6);
                researchText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReadActivity.super.finish();
                    }
                }, 500);
                break;
            case R.id.tvChapterError:
                reportChapterError();
                break;
            case R.id.iv_more_menu:
                new ReadMenuPopup(this, v).setListener(new ReadMenuPopup.MenuListener() {
                    @Override
                    public void onDetailClick() {
                        BookIntroAct.Companion.start(ReadActivity.this, book);
                    }

                    @Override
                    public void onShareClick() {
                        // The share link carries this book's id, and the book name is used as both
                        // title and text.
                        new ShareDialog(ReadActivity.this, "http://book.example/app/user/share?book_id=" +
                                book.book_id, book.name, book.name, "").show();
                    }

                    @Override
                    public void onReportWrongChapter() {
                        reportChapterError();
                    }

                    @Override
                    public void onDownloadClick() {
                        // The download entry reads the cached catalog rather than the chapters
                        // field and does nothing for an out-of-range chapter.
                        List<BookCatalogs.BookCatalog> chapters = CacheManager.getInstance().getCatalogs(book.book_id);
                        if (chapterIndex < 1 || chapterIndex > chapters.size()) return;
                        int chapterId = chapters.get(chapterIndex - 1)._id;
                        DialogUtils.instance.showDownload(ReadActivity.this, book.book_id, chapterId);
                    }
                }
                ).show();
                break;
            case R.id.llBookReadToc://目录
                // Only the book name is passed to catalogDialog here. The click that
                // onCatalogsLoaded posts after clamping lands in this branch.
                if (!TextUtils.isEmpty(book.name)) {
                    catalogDialog.setBookName(book.name);
                }
                break;
            case R.id.tvBookMark:
                if (!chaptersLoaded) {
                    ToastUtils.showShort("无数据，暂时无法操作");
                    return;
                }
                // The bookmark and settings panels open only while the bottom bar is visible, and
                // opening one closes the other.
                if (!isViewVisible(bottomLayout)) return;
                if (isViewVisible(markLayout)) {
                    setViewsGone(markLayout);
                } else {
                    setViewsGone(aaSetLayout);
                    refreshMarks();
                    setViewsVisible(markLayout);
                }
                break;
            case R.id.tvBookReadDownload:
                if (!chaptersLoaded) {
                    ToastUtils.showShort("无数据，暂时无法操作");
                    return;
                }
                // Local books are refused before the catalog-size check, and an empty catalog is
                // reported as a network problem.
                if (book.book_id < 0) {
                    ToastUtils.showShort("本地导入书籍不能下载");
                    return;
                }

                setViewsGone(aaSetLayout);

                if (chapterCount <= 0) {
                    ToastUtils.showShort("网络异常，暂时无法下载");
                } else {
                    showDownloadDialog();
                }
                break;

            case R.id.tvBookSpeakRead:
            {
                XsApp.getInstance().trackEvent(UiStrings.EVENT_SPEAK_READ);
                if (!chaptersLoaded) {
                    ToastUtils.showShort("无数据，暂时无法操作");
                    return;
                }
                // Flip style 3 (the flow view) is refused. When speech is not ready, the engine is
                // initialized and this button is clicked again after one second, repeating until
                // SpeechHelper reports ready. Each retry tracks the event again.
                if (AppPrefs.getFlipStyle() == 3) {
                    ToastUtils.showShort("滚动模式不支持语音阅读");
                    return;
                }
                if (SpeechHelper.isReady()) {
                    if (readView != null) {
                        setViewsGone(aaSetLayout, markLayout);
                        hideBars();
                        readView.speak();
                    }
                } else {
                    if (!SpeechHelper.isInitialized()) SpeechHelper.init();
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.tvBookSpeakRead).performClick();
                        }
                    }, 1000);
                }
            }

            break;
            case R.id.tvBookReadSettings:
                if (!chaptersLoaded) {
                    ToastUtils.showShort("无数据，暂时无法操作");
                    return;
                }
                if (!isViewVisible(bottomLayout)) return;
                // This toggles the settings panel and closes the bookmark panel when it opens.
                if (isViewVisible(aaSetLayout)) {
                    setViewsGone(aaSetLayout);
                } else {
                    setViewsVisible(aaSetLayout);
                    setViewsGone(markLayout);
                }
                break;
            case R.id.tvBookReadMode:
                if (!chaptersLoaded) {
                    ToastUtils.showShort("无数据，暂时无法操作");
                    return;
                }
                setViewsGone(aaSetLayout, markLayout);
                // Night mode is flipped through XsApp. This handler only closes the panels itself.
                XsApp.setNightMode(!AppPrefs.isNightMode());
                break;
            default:
                break;
        }
    }

    private void reportChapterError() {
        int sourceId = book.source_id;
        // Uses the cached catalog and does nothing for an out-of-range chapter. The report carries
        // source, book, chapter id and url, with status "2".
        List<BookCatalogs.BookCatalog> chapters = CacheManager.getInstance().getCatalogs(book.book_id);
        if (chapterIndex < 1 || chapterIndex > chapters.size()) return;
        int chapterId = chapters.get(chapterIndex - 1)._id;
        String chapterUrl = chapters.get(chapterIndex - 1).url;
        HashMap<String, String> param = new HashMap<>();
        param.put("source_id", sourceId + "");
        param.put("novels_id", book.book_id + "");
        param.put("chapters_id", chapterId + "");
        param.put("path", chapterUrl);
        param.put("status", "2");
        DialogUtils.instance.showReport(this, param);
    }

    private void switchReadMode(final int position) {
        // The menus hide first, and the style is saved 400 ms later. Scroll mode (3) is refused
        // while full-screen paging is on, and a successful change is announced through
        // notifyFlipStyleChanged.
        hideBars();
        pageModeText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SettingManager.getInstance().isFullScreenEnable() && position == 3) {
                    ToastUtils.showLong("设置失败! 全屏翻页 不支持 滚动翻书");
                } else {
                    AppPrefs.setFlipStyle(position);
                    AddressSelection.notifyFlipStyleChanged();
                }
            }
        }, 400);
    }

    public void updateNightMode() {
        // Reads the theme again, because the picker and the presets save it before calling here.
        // themeAdapter must already exist, so setupSettingsPanel has to have run.
        themeIndex = SettingManager.getInstance().getReadTheme();

        ThemeManager.setBackground(rootLayout, themeIndex, true);
        themeAdapter.setSelected(themeIndex);

        if (readView != null) {
            readView.setTheme(themeIndex);

            // Night mode only changes the mode icon and dims profitView to half alpha. Day mode
            // also calls resetTheme before restoring full alpha.
            if (AppPrefs.isNightMode()) {
                modeImage.setImageResource(R.drawable.read_day);
                profitView.setAlpha(0.5f);
            } else {
                SettingManager.getInstance().resetTheme();
                modeImage.setImageResource(R.drawable.read_night);
                profitView.setAlpha(1.0f);
            }
        }
    }

    private void refreshMarks() {
        // Reloads the marks from storage. Before setupMarkList has run there is no adapter and
        // nothing is shown.
        List<BookMarkBean> marks = BookMarkManager.INSTANCE.getBookMarks(book.book_id);
        if (markAdapter != null) {
            markAdapter.setData(marks);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doRecreate(RecreateReadActivity message) {
        // Rebuilds the whole reader from the cached catalog without a network request.
        onCatalogsLoaded(CacheManager.getInstance().getCatalogs(book.book_id));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeCatalogStatus(ChangeCatalogStatusEvent message) {
        try {
            // The event's chapter id is used as a 1-based position into chapters. An index out of
            // range, or any other exception, is swallowed.
            if (book.book_id == message.getBookId()) {
                chapters.get(message.getChapterId() - 1).isvip = message.isVip();
                catalogDialog.getAdapter().setChapters(book.book_id, chapterIndex, chapters);
            }
        } catch (Exception e) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chapterError(ChapterErrorUserEvent event) {
        // Reacts exactly as if the refresh-chapter button had been pressed.
        onClick(refreshChapterText);
    }

    private void updateDownloadProgress(DownloadMessage message) {
        // A finished download reloads the catalog first, even while the bars are hidden.
        if (message != null && message.isFinished) {
            loadCatalogs();
        }
        if (barsHidden) {
            setViewsGone(downloadProgressText);
            return;
        }
        // A message for another book changes nothing. A finished message for this book stays
        // visible for 1.5 s. With no message, the label reads "waiting" only while
        // DownloadBookService has this book queued.
        if (message != null) {
            if (book.book_id == message.bookId) {
                setViewsVisible(downloadProgressText);
                downloadProgressText.setText(message.message);
                if (message.isFinished) {
                    downloadProgressText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setViewsGone(downloadProgressText);
                        }
                    }, 1500);
                }
            }
        } else if (DownloadBookService.isDownloading(book.book_id)) {
            downloadProgressText.setText("等待下载");
            setViewsVisible(downloadProgressText);
        } else {
            setViewsGone(downloadProgressText);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes things one layer at a time: catalog dialog, settings panel, then the
            // menus. Only after that does the default handling run.
            case KeyEvent.KEYCODE_BACK:
                if (catalogDialog != null && catalogDialog.isShowing()) {
                    catalogDialog.dismiss();
                    return true;
                }
                if (isViewVisible(aaSetLayout)) {
                    setViewsGone(aaSetLayout);
                    return true;
                }
                if (!barsHidden) {
                    hideBars();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                this.toggleBars();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // When volume paging is on, key-down is consumed so the system volume does not
                // change. The page turn itself happens in onKeyUp.
                if (SettingManager.getInstance().isVolumeFlipEnable()) return true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (SettingManager.getInstance().isVolumeFlipEnable()) return true;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume down turns forward and volume up turns back, except in flow mode (3) or while
        // speech is playing. The key is consumed whenever volume paging is on.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (SettingManager.getInstance().isVolumeFlipEnable()) {
                if (AppPrefs.getFlipStyle() == 3) {
                    ToastUtils.showShort("滚动模式不支持音量翻页");
                } else {
                    if (readView != null && readView.isSpeaking()) {
                        ToastUtils.showShort("语音阅读中，不能翻页");
                    } else {
                        if (readView != null) readView.nextPage();
                    }
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (SettingManager.getInstance().isVolumeFlipEnable()) {
                if (AppPrefs.getFlipStyle() == 3) {
                    ToastUtils.showShort("滚动模式不支持音量翻页");
                } else {
                    if (readView != null && readView.isSpeaking()) {
                        ToastUtils.showShort("语音阅读中，不能翻页");
                    } else {
                        if (readView != null) readView.prevPage();
                    }
                }
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the keep-screen-on that onResume sets.
        com.ixdatia.browser.utils.ScreenUtils.setKeepScreenOn(this, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (readView != null) {
            // Releases the read view, sends the close notifications, and clears the lastAct mark.
            readView.release();
        }
        AddressSelection.notifyReadClosed();
        AddressSelection.notifyReadStateChanged();
        AddressSelection.notifyReadDestroyed();
        // unregisterReceiver is wrapped because the receiver exists only once a catalog has
        // loaded.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            LogUtils.warn("Receiver not registered");
        }
        AddressSelection.notifyBookShelfChanged();
        SPUtils.getInstance().put("lastAct", "");
    }

    @Override
    public void finish() {
        // The guide flag is saved before the guide is shown. The guide's onRemoved calls finish
        // again, and that second call goes on to the shelf check. Logged-in users are asked to
        // shelve a book that is not on the shelf; other users only see the join guide once.
        if (UserManager.INSTANCE.isLogin()) {
            if (!SPUtils.getInstance().getBoolean("guideRefreshChapter")) {
                SPUtils.getInstance().put("guideRefreshChapter", true);
                showRefreshGuide();
                return;
            }
            if (XsApp.getInstance().getBookList() != null && !XsApp.getInstance().getBookList().contains(book)) {
                showAddShelfDialog();
            } else {
                super.finish();
                overridePendingTransition(R.anim.stay_1, R.anim.stay_1);
                AddressSelection.notifyBookClosed(book.book_id);
            }
        } else {
            if (!SPUtils.getInstance().getBoolean("guideJoinShuJia")) {
                SPUtils.getInstance().put("guideJoinShuJia", true);
                showJoinShelfGuide();
                return;
            }
            super.finish();
            overridePendingTransition(R.anim.stay_1, R.anim.stay_1);
            AddressSelection.notifyBookClosed(book.book_id);
        }
    }

    void showAddShelfDialog() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("需要将此书加入书架？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming stores the last chapter name as newest_chapter, puts the book
                        // first on the shelf and saves it. Both buttons close through super.finish
                        // so the overridden finish is not entered again.
                        if (chapters.size() > 0) {
                            book.newest_chapter = chapters.get(chapters.size() - 1).name;
                        }
                        XsApp.getInstance().getBookList().add(0, book);
                        ResponseChecker.instance.saveBook(ReadActivity.this, book);
                        overridePendingTransition(R.anim.stay_1, R.anim.stay_1);
                        AddressSelection.notifyBookClosed(book.book_id);
                        dialogInterface.dismiss();
                        ReadActivity.super.finish();
                        overridePendingTransition(R.anim.stay_1, R.anim.stay_1);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                AddressSelection.notifyBookClosed(book.book_id);
                ReadActivity.super.finish();
                overridePendingTransition(R.anim.stay_1, R.anim.stay_1);
            }
        }).create().show();
    }

    void showRefreshGuide() {
        // alwaysShow is set so this guide appears whenever finish asks for it; finish has already
        // set its own flag.
        NewbieGuide.with(this)
                .setLabel("guideRefreshChapter")
                .alwaysShow(true)
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller controller) {

                    }

                    @Override
                    public void onRemoved(Controller controller) {
                        ReadActivity.this.finish();
                    }
                })
                .addGuidePage(GuidePage.newInstance().addHighLight(refreshChapterText).setLayoutRes(R.layout.guide_refresh_chapter))
                .show();
    }

    void showJoinShelfGuide() {
        // Removing the guide calls finish again, which now finds guideJoinShuJia set and closes
        // the screen.
        NewbieGuide.with(this)
                .setLabel("guideJoinShuJia")
                .setOnGuideChangedListener(new OnGuideChangedListener() {

                    @Override
                    public void onShowed(Controller controller) {

                    }

                    @Override
                    public void onRemoved(Controller controller) {
                        ReadActivity.this.finish();
                    }
                })
                .addGuidePage(GuidePage.newInstance().setLayoutRes(R.layout.guide_read_join))
                .show();
    }

    private boolean checkLogin(String msg) {
        // Returns true when the caller must stop. In that case the login screen is already
        // launched and loginPending will reload the catalog in onResume.
        if (!UserManager.INSTANCE.isLogin()) {
            ToastUtils.showShort(msg);
            LoginActivity.launcher.launch(this);
            loginPending = true;
            return true;
        }
        return false;
    }

    private void showDownloadDialog() {
        // The dialog gets a copy of the chapter list. A first chapter with isvip 4 blocks
        // downloading with the limited-free message, and the menus are hidden again when the
        // dialog closes.
        List<BookCatalogs.BookCatalog> chapters = new ArrayList<>();
        chapters.addAll(this.chapters);
        if (chapters.size() > 0 && chapters.get(0).isvip == 4) {
            ToastUtils.showShort("书籍限免期间，无法下载");
            return;
        }
        CacheChaptersDialog dialog = new CacheChaptersDialog(this, book, chapters, chapterIndex);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideBarsInstantly();
            }
        });
        dialog.show();
    }

    class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The view receives 100 minus the reported level, for example 20 when the level is 80.
            // A missing extra defaults to 0, which gives 100.
            if (readView != null && Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra("level", 0);
                if (readView != null) readView.setBattery(100 - level);
            }
        }

    }

    // Adds or removes the eye-protection overlay on the window
    private void updateEyeshieldOverlay() {
        try {
            boolean eyeshield = AppPrefs.isEyeShield();

            ViewOverlay overlay = getWindow().getDecorView().getOverlay();
            if (eyeshield) {
                // The drawable is created once and sized to the full screen. Turning the shield
                // off removes it and drops the reference, so the next enable creates a fresh one.
                // Failures are swallowed.
                if (null == eyeOverlayDrawable) {
                    eyeOverlayDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.fg_eye_model, getTheme());
                    eyeOverlayDrawable.setBounds(0, 0, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                }
                overlay.add(eyeOverlayDrawable);
            } else {
                if (eyeOverlayDrawable != null) {
                    overlay.remove(eyeOverlayDrawable);
                    eyeOverlayDrawable = null;
                }
            }
        } catch (Exception e) {
        }
    }

    private class BrightnessListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user apply and save the brightness, and only while auto brightness
            // is off. Programmatic setProgress calls pass through without effect.
            if (seekBar.getId() == lightnessSeekBar.getId()) {
                if (fromUser && !SettingManager.getInstance().isAutoBrightness()) {
                    ScreenUtils.setBrightness(progress, ReadActivity.this);

                    SettingManager.getInstance().saveReadBrightness(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

    }

    /**
     * Per-chapter source text keyed by the 0-based chapter. It is also saved in SPUtils under
     * source_id + "_" + chapter, which updateSourceLabel falls back to after a restart.
     */
    HashMap<Integer, String> chapterSources = new HashMap<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void StoreChapterSource(ChangeSourceEvent message) {
        // Every event is stored. The label is redrawn only for the chapter being read and only
        // when its text differs; for example, chapterIndex 5 matches an event for chapter 4.
        chapterSources.put(message.getCurrentChapter(), message.getSource());
        SPUtils.getInstance().put(book.source_id + "_" + message.getCurrentChapter(), message.getSource());
        if (message.getCurrentChapter() == chapterIndex - 1 && !message.getSource().equals(websiteText.getText().toString())) {//目录从1开始，但章节信息从零开始

            updateSourceLabel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adInfo(AdBeanRefreshEvent message) {
        AdInfoResp.AdBean adBean = message.getAdBean();
        // Position 6 calls loadChapter without clearing chaptersLoaded, so it only reloads if no
        // load has started since the guard was last cleared. Position 7 refreshes an open
        // ReadMoreDialog.
        if (adBean.getPos_id() == 6) {
            loadChapter(chapterIndex);
        } else if (adBean.getPos_id() == 7) {
            if (readMoreDialog != null) {
                readMoreDialog.readThemeChange();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adInfo(PreLoadFeedEvent message) {
        // Asks AdManager to preload feed ads with this activity.
        AdManager.INSTANCE.preLoadFeed(this);

    }

    private String getSourceIndex() {
        // Returns the source_index of the first Xpath entry whose source_id matches the book. It
        // returns "" when the list is null or has no match.
        String source = "";
        List<Xpath> list = XsApp.getInstance().getXpathList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (book.source_id == list.get(i).getSource_id()) {
                    source = list.get(i).getSource_index();
                    break;
                }
            }
        }
        return source;
    }

    private void updateSourceLabel() {
        // Sources with status 1 never show the label. An out-of-range chapter returns early and
        // leaves the previous text in place.
        if (book.source_status == 1) {
            websiteLayout.setVisibility(View.GONE);
        } else {
            String source = "";
            if (chapterIndex < 1 || chapterIndex > chapters.size()) {
                return;
            }
            String url = chapters.get(chapterIndex - 1).url;
            if (!TextUtils.isEmpty(url)) {
                // A chapter with a url shows the prefix followed by that url. Without a url it
                // shows the stored source from memory, then from SPUtils, and finally the bare
                // prefix.
                source = getSourceIndex() + url;
            } else {
                if (chapterSources != null && chapterSources.containsKey(chapterIndex - 1)) {
                    source = chapterSources.get(chapterIndex - 1);
                } else {
                    String s = SPUtils.getInstance().getString(book.source_id + "_" + (chapterIndex - 1));
                    if (!TextUtils.isEmpty(s)) {
                        source = s;
                    }
                }
                if (TextUtils.isEmpty(source)) {
                    source = getSourceIndex();
                }
            }

            websiteLayout.setVisibility(View.VISIBLE);
            websiteText.setText(source);
        }
    }

    @Override
    public void onBackPressed() {
        // Once the guide for the current login state has been seen, back falls through to the
        // default handling, which ends in finish.
        if (UserManager.INSTANCE.isLogin()) {
            if (SPUtils.getInstance().getBoolean("guideRefreshChapter")) {
                super.onBackPressed();
                return;
            }
        } else {
            if (SPUtils.getInstance().getBoolean("guideJoinShuJia")) {
                super.onBackPressed();
                return;
            }
        }
        // Before that guide is seen, back with hidden menus shows them and clicks the back button
        // 400 ms later, so finish can show the guide over visible menus. With the menus already
        // visible, back does nothing here.
        if (barsHidden) {
            showBars();
            backImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onClick(backImage);
                }
            }, 400);
        }
    }


    private void reportBookView(Books.Book book) {
        // The book id is sent wrapped in brackets as a one-element list, for example "[123]". The
        // result is ignored.
        String cids = String.valueOf(book.book_id);
        BookApi.getSearchInstance().updateChapter("[" + cids + "]", 2, book.name, 2)
                .subscribe(new EmptySubscriber<BaseBean>() {
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity results are also passed to the share SDK so share flows started from the share
        // dialog can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getPageName() {
        return "阅读页面";
    }
}
