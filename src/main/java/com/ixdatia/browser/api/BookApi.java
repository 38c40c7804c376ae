/*
 * Wraps one Retrofit service behind a lazily built singleton and turns each call into an
 * Observable that does its network work on the io scheduler. The OkHttp interceptor reads the
 * header values at send time, so a token stored after login is used by the next request without
 * rebuilding the client. Most methods pass straight through schedule. getHotWords, getXpathList
 * and getBookshelf also store a successful reply in app state or prefs. getChapterSync and
 * downloadFile block the caller's thread. Several public names are aliases of one another and
 * issue the same request.
 */
package com.ixdatia.browser.api;

import com.ixdatia.browser.XsApp;
import com.ixdatia.browser.bean.AccRecordRest;
import com.ixdatia.browser.bean.AccountResp;
import com.ixdatia.browser.bean.AdInfoResp;
import com.ixdatia.browser.bean.AddressListResp;
import com.ixdatia.browser.bean.AddressResp;
import com.ixdatia.browser.bean.AutoCompleteResp;
import com.ixdatia.browser.bean.BangdanBooks;
import com.ixdatia.browser.bean.Bangdans;
import com.ixdatia.browser.bean.BannerResp;
import com.ixdatia.browser.bean.Base;
import com.ixdatia.browser.bean.MyselfCateResp;
import com.ixdatia.browser.bean.BaseBean;
import com.ixdatia.browser.bean.BookCatalogs;
import com.ixdatia.browser.bean.BookCity;
import com.ixdatia.browser.bean.BookDetailWrapper;
import com.ixdatia.browser.bean.BookListResp;
import com.ixdatia.browser.bean.BookRankResp;
import com.ixdatia.browser.bean.BookResp;
import com.ixdatia.browser.bean.Books;
import com.ixdatia.browser.bean.BuySomeChapterResp;
import com.ixdatia.browser.bean.CateRankResp;
import com.ixdatia.browser.bean.ChapterWrapper;
import com.ixdatia.browser.bean.ChaptersCacheResp;
import com.ixdatia.browser.bean.ConfigResp;
import com.ixdatia.browser.bean.DailySignResp;
import com.ixdatia.browser.bean.ExchangeListResp;
import com.ixdatia.browser.bean.ExchangeResp;
import com.ixdatia.browser.bean.FeedBack;
import com.ixdatia.browser.bean.FeedBackResp;
import com.ixdatia.browser.bean.FlagResp;
import com.ixdatia.browser.bean.GetBoxListResp;
import com.ixdatia.browser.bean.GetCommentsResp;
import com.ixdatia.browser.bean.GetJingxuanResp;
import com.ixdatia.browser.bean.GetNanshengResp;
import com.ixdatia.browser.bean.GetNvshengResp;
import com.ixdatia.browser.bean.GetTicketList;
import com.ixdatia.browser.bean.GoodsResp;
import com.ixdatia.browser.bean.HistoryRequest;
import com.ixdatia.browser.bean.HistoryResp;
import com.ixdatia.browser.bean.HotResp;
import com.ixdatia.browser.bean.HotWordsResp;
import com.ixdatia.browser.bean.IsFirstPayResp;
import com.ixdatia.browser.bean.MineResp;
import com.ixdatia.browser.bean.NovelCategorys;
import com.ixdatia.browser.bean.OpenBoxResp;
import com.ixdatia.browser.bean.PayWechatResp;
import com.ixdatia.browser.bean.ProfitListResp;
import com.ixdatia.browser.bean.PurchaseRecord;
import com.ixdatia.browser.bean.ReadProfitResp;
import com.ixdatia.browser.bean.ReadRewardResp;
import com.ixdatia.browser.bean.ReadtimelenResp;
import com.ixdatia.browser.bean.RechargeRecord;
import com.ixdatia.browser.bean.RechargeStateResp;
import com.ixdatia.browser.bean.RecordResp;
import com.ixdatia.browser.bean.SearchResultResp;
import com.ixdatia.browser.bean.ShelfBookInfo;
import com.ixdatia.browser.bean.SignListResp;
import com.ixdatia.browser.bean.SignResp;
import com.ixdatia.browser.bean.SnatchFinishListResp;
import com.ixdatia.browser.bean.SnatchListResp;
import com.ixdatia.browser.bean.SnatchNoticeResp;
import com.ixdatia.browser.bean.SnatchNumResp;
import com.ixdatia.browser.bean.SnatchOpenResp;
import com.ixdatia.browser.bean.SnatchRecordResp;
import com.ixdatia.browser.bean.SnatchResp;
import com.ixdatia.browser.bean.SubCatesResp;
import com.ixdatia.browser.bean.TaskListResp;
import com.ixdatia.browser.bean.TicketRecord;
import com.ixdatia.browser.bean.TopResp;
import com.ixdatia.browser.bean.TopicCommentResp;
import com.ixdatia.browser.bean.TopicInfoResp;
import com.ixdatia.browser.bean.TopicResp;
import com.ixdatia.browser.bean.TransIdResp;
import com.ixdatia.browser.bean.TransIpayInfoResp;
import com.ixdatia.browser.bean.UpgradeWrapper;
import com.ixdatia.browser.bean.UserInfoResp;
import com.ixdatia.browser.bean.UserShelfInfo;
import com.ixdatia.browser.bean.WalletResp;
import com.ixdatia.browser.bean.WeekReadtimelenResp;
import com.ixdatia.browser.bean.XpathResp;
import com.ixdatia.browser.manager.AppPrefs;
import com.ixdatia.browser.manager.PrefsManager;
import com.ixdatia.browser.manager.UserManager;
import com.ixdatia.browser.utils.FunUtils;
import com.ixdatia.browser.utils.PrefsProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The app's requests. Main, search and upload hosts share one base URL, read from the setting
 * API_BASE_URL in PrefsProvider.p1. Every request carries the headers token, channel, version
 * and dev_id, and every Observable delivers on the main thread.
 */
public class BookApi {

    /**
     * Key under which the base URL is stored in PrefsProvider.p1; getInstance reads it and
     * setBaseUrl writes it.
     */
    public static final String API_BASE_URL = "API_BASE_URL";

    /**
     * Read and written only inside the synchronized getInstance and setBaseUrl. setBaseUrl
     * replaces it, and callers that kept the old object keep the old base URL.
     */
    private static BookApi instance;

    /**
     * Kept beside the service so that getChapterSync can resolve relative chapter urls against
     * retrofit.baseUrl().
     */
    private final Retrofit retrofit;
    private final BookApiService service;

    private BookApi(String baseUrl) {
        // The lambda runs for each request, so the four header values are fetched at send time
        // rather than when the client is built. header() replaces any header of the same name that
        // a service method set. OkHttp rejects a null header value, so each of the four getters
        // must return non-null for the request to go out.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("token", PrefsManager.getUserToken())
                        .header("channel", getChannel())
                        .header("version", XsApp.getInstance().getVersionName())
                        .header("dev_id", UserManager.INSTANCE.getUserAlias())
                        .build()))
                .build();
        // Gson maps each JSON body to its bean, and the RxJava 1 call adapter lets service methods
        // return rx.Observable. Retrofit throws here if baseUrl is not a valid http(s) URL or if
        // its path does not end in a slash.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        service = retrofit.create(BookApiService.class);
    }

    /**
     * Builds the client from the stored base URL on the first call only. A later change to the
     * stored setting takes effect only through setBaseUrl, which rebuilds the client.
     */
    public static synchronized BookApi getInstance() {
        if (instance == null) {
            instance = new BookApi(PrefsProvider.p1.getString(API_BASE_URL));
        }
        return instance;
    }

    /**
     * The search, upload and main accessors all return the one shared instance, so a change of
     * base URL moves all of them together.
     */
    public static BookApi getSearchInstance() {
        return getInstance();
    }

    public static BookApi getInstanceSearch() {
        return getSearchInstance();
    }

    public static BookApi getKupInstance() {
        return getInstance();
    }

    /**
     * Stores the base URL setting and rebuilds the client on it.
     */
    public static synchronized void setBaseUrl(String baseUrl) {
        // The setting is written before the rebuild, so the next process start reads the same URL
        // through getInstance.
        PrefsProvider.p1.putString(API_BASE_URL, baseUrl);
        // Objects obtained earlier keep their old Retrofit and base URL; only later getInstance
        // calls see the new one.
        instance = new BookApi(baseUrl);
    }

    public static String getChannel() {
        return XsApp.getInstance().getChannel();
    }

    /**
     * Network work runs on the io pool, and results and errors reach subscribers on the Android
     * main thread, so callbacks may touch views. A doOnNext placed before this call runs on the io
     * thread; one placed after it runs on the main thread.
     */
    private static <T> Observable<T> schedule(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // start, config, user

    public Observable<AdInfoResp> getAdInfo() {
        // Sends the fixed string "android" as the service method's only argument.
        return schedule(service.getAdInfo("android"));
    }

    public Observable<ConfigResp> getConfig() {
        return schedule(service.getConfig());
    }

    public Observable<UserInfoResp> getUserInfo() {
        return schedule(service.getUserInfo());
    }

    public Observable<UserInfoResp> login(Map<String, String> fields) {
        return schedule(service.login(fields));
    }

    public Observable<UserInfoResp> thirdLogin(Map<String, String> fields) {
        return schedule(service.thirdlogin(fields));
    }

    public Observable<BaseBean> getValidateCode(String mobile) {
        return schedule(service.getValidateCode(mobile));
    }

    public Observable<Base> bindMobile(String account, String code) {
        return schedule(service.bindMob(account, code));
    }

    public Observable<MyselfCateResp> myselfCate(Integer cateId) {
        return schedule(service.myselfCate(cateId));
    }

    public Observable<Base> saveMyselfCate(String cateIdStr) {
        return schedule(service.saveMyselfCate(cateIdStr));
    }

    public Observable<BaseBean> logout() {
        return schedule(service.Logout());
    }

    public Observable<UserInfoResp> updateUserInfo(Map<String, String> fields) {
        return schedule(service.updateUserInfo(fields));
    }

    public Observable<UserInfoResp> updateUserImg(File file) {
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        return schedule(service.updateUserImg(part, new HashMap<>()));
    }

    public Observable<UserInfoResp> uploadUserImage(File file) {
        // Alias of updateUserImg; both send the same upload.
        return updateUserImg(file);
    }

    public Observable<MineResp> getMineInfo() {
        return schedule(service.getMineInfo());
    }

    public Observable<AccountResp> getAcc() {
        return schedule(service.getAcc());
    }

    public Observable<AccRecordRest<RechargeRecord>> getPayRecord(int page) {
        return schedule(service.getPayRecord(page));
    }

    public Observable<AccRecordRest<PurchaseRecord>> getPurchaseRecord(int page) {
        return schedule(service.getPurchaseRecord(page));
    }

    public Observable<AccRecordRest<TicketRecord>> getTicketRecord(int page, int length) {
        return schedule(service.getTicketRecord(page, length));
    }

    public Observable<WalletResp> wallet() {
        return schedule(service.getWallet());
    }

    public Observable<BaseBean> giveCoin(Map<String, String> fields) {
        return schedule(service.giveCoin(fields));
    }

    public Observable<ReadRewardResp> getLoginReward() {
        return schedule(service.getLoginReward());
    }

    public Observable<BaseBean> setUseTime(int timelen) {
        return schedule(service.setUseTime(timelen));
    }

    public Observable<FlagResp> getFlagState() {
        return schedule(service.getFlagState());
    }

    /**
     * Keeps the hot words for the search page.
     */
    public Observable<HotWordsResp> getHotWords() {
        // The save sits inside the chain before schedule, so it runs on the io thread. It runs
        // only when FunUtils reports the reply's code as a success. Failed replies still reach the
        // subscriber unchanged.
        return schedule(service.hotSearch().doOnNext(resp -> {
            if (resp != null && FunUtils.INSTANCE.isSuccess(resp.code)) {
                AppPrefs.saveSearchHot(resp);
            }
        }));
    }

    /**
     * The server shelf replaces the app's shelf list; the has_new flags set locally stay on.
     */
    public Observable<Books> getBookshelf() {
        // getShelfList already applies schedule, so this doOnNext runs on the main thread after
        // the reply arrives and before the subscriber sees it.
        return getShelfList().doOnNext(books -> {
            // Only a reply with code 10000 and a non-null result changes local state; any other
            // reply passes through and leaves the shelf as it was.
            if (books != null && books.code == 10000 && books.result != null) {
                List<Books.Book> local = XsApp.getInstance().getBookList();
                for (Books.Book book : books.result) {
                    // Matching relies on Books.Book's equals. A book that has has_new 1 locally
                    // keeps that flag even when the server sends 0, and a book not found locally
                    // keeps the server's value. For example, a local copy with 1 and a server copy
                    // with 0 gives 1 in the stored list.
                    int at = local.indexOf(book);
                    if (at >= 0 && local.get(at).has_new == 1) book.has_new = 1;
                }
                // The server list becomes the in-memory shelf and is also saved through AppPrefs,
                // so a book held only locally is dropped from both.
                XsApp.getInstance().setBookList(books.result);
                AppPrefs.saveShujiaBooks(books.result);
            }
        });
    }

    /**
     * The channel travels in the common headers.
     */
    public Observable<UpgradeWrapper> checkUpgrade(String channel) {
        return schedule(service.checkUpgrade());
    }

    /**
     * Synchronous; relative URLs resolve against the base URL.
     */
    public ResponseBody downloadFile(String url) throws IOException {
        // Runs on the caller's thread, so Android forbids calling it from the main thread. body()
        // is null when the status is not 2xx, and the caller must close a non-null body.
        return service.downloadFile(url).execute().body();
    }

    // bookstore, ranks, categories

    public Observable<GetJingxuanResp> getJingxuan() {
        return schedule(service.getJingxuan());
    }

    public Observable<GetNanshengResp> getNansheng() {
        return schedule(service.getNansheng());
    }

    public Observable<BookListResp> getNanMoreLook(int page) {
        return schedule(service.getNansheng(1, page));
    }

    public Observable<GetNvshengResp> getNvsheng() {
        return schedule(service.getNvsheng());
    }

    public Observable<BookListResp> getNvMoreLook(int page) {
        return schedule(service.getNvsheng(2, page));
    }

    /**
     * type and page go straight through; the zone header texts arrive in BookCity.menudesc.
     */
    public Observable<BookCity> getZoneNew(int type, int page) {
        return schedule(service.getBookCity(type, page));
    }

    public Observable<Bangdans> getBangdans() {
        return schedule(service.getBangdans());
    }

    public Observable<BangdanBooks> getBangdanBooks(int type, int gender, int page) {
        return schedule(service.getBangdanBooks(type, gender, page));
    }

    public Observable<NovelCategorys> getNovelCategory() {
        return schedule(service.getNovelCate());
    }

    public Observable<SubCatesResp> getSubCates(int cateId) {
        return schedule(service.getSubCates(cateId));
    }

    public Observable<Books> getBooksByTag(int cateId, int st, int page, int length) {
        return schedule(service.getBooksByTag(cateId, st, page, length));
    }

    public Observable<CateRankResp> getType(int isRank, int gender) {
        return schedule(service.getType(isRank, gender));
    }

    public Observable<BookRankResp> getSearchList(int typeId, int page) {
        return schedule(service.getSearchList(typeId, page));
    }

    /**
     * This overload adds isRank and returns SearchResultResp instead of BookRankResp; Java picks
     * the overload by the number of arguments.
     */
    public Observable<SearchResultResp> getSearchList(int typeId, int isRank, int page) {
        return schedule(service.getSearchList(typeId, isRank, page));
    }

    public Observable<BannerResp> getBannerList(int type) {
        return schedule(service.getBannerList(type));
    }

    public Observable<TopicResp> getTopicList(int pageIndex) {
        return schedule(service.getTopicList(pageIndex));
    }

    public Observable<SnatchOpenResp> getSnatchOpen() {
        return schedule(service.getSnatchOpen());
    }

    public Observable<HotResp> getHotBooks() {
        return schedule(service.getHotBooks());
    }

    public Observable<TopResp> getTop() {
        return schedule(service.getTop());
    }

    // book detail, catalog, chapter text

    public Observable<BookDetailWrapper> getNovelDetail(int bookId) {
        return schedule(service.getNovelDetail(bookId));
    }

    public Observable<BookCatalogs> getCatalog(Integer sid, Integer nid) {
        return schedule(service.getCatalog(sid, nid));
    }

    public Observable<BookResp> getBookDetail(Integer sid, Integer nid) {
        return schedule(service.getBookDetail(sid, nid));
    }

    /**
     * Keeps the source rules for the reader.
     */
    public Observable<XpathResp> getXpathList() {
        // As in getHotWords, the store runs on the io thread before delivery, and only for a
        // successful code. It replaces the in-memory xpath list and saves the whole reply to
        // prefs.
        return schedule(service.getXpathList().doOnNext(resp -> {
            if (resp != null && FunUtils.INSTANCE.isSuccess(resp.code)) {
                XsApp.getInstance().setXpathList(resp.getResult());
                AppPrefs.saveXpath(resp);
            }
        }));
    }

    /**
     * Synchronous. A catalog url names the chapter as book_id and index query parameters of
     * /app/read/content; the text is read without buying.
     */
    public ChapterWrapper getChapterSync(int sourceId, String url) throws IOException {
        return getChapterSync(sourceId, url, 0);
    }

    /** As above; buyThisChapter 1 buys a paid chapter not yet bought (the reader's auto-buy). */
    public ChapterWrapper getChapterSync(int sourceId, String url, int buyThisChapter) throws IOException {
        // resolve handles absolute and relative urls alike. For the url
        // "/app/read/content?book_id=12&index=3", the call becomes getChapter(12, 3,
        // buyThisChapter). If resolve cannot parse the url, the next step throws
        // NullPointerException. A missing or non-numeric book_id or index makes Integer.valueOf
        // throw NumberFormatException.
        HttpUrl chapterUrl = retrofit.baseUrl().resolve(url);
        // Blocks the caller's thread; body() is null when the server answers with a non-2xx
        // status.
        return service.getChapter(Integer.valueOf(chapterUrl.queryParameter("book_id")),
                Integer.valueOf(chapterUrl.queryParameter("index")), buyThisChapter).execute().body();
    }

    public Observable<ChapterWrapper> getChapterAsync(int sourceId, String url) {
        // fromCallable waits for a subscriber before making the blocking call, and schedule moves
        // that call to the io pool. An IOException or a parse failure arrives as onError on the
        // main thread.
        return schedule(Observable.fromCallable(() -> getChapterSync(sourceId, url)));
    }

    public Observable<ChapterWrapper> loadChapterAsync(int sourceStatus, int index, int cid, int sourceId,
                                                       String url, Map<String, String> featItem, int flag) {
        // Delegates to getChapterAsync(sourceId, url), so the url's query parameters alone pick
        // the chapter.
        return getChapterAsync(sourceId, url);
    }

    /**
     * The chapter cache list carries each chapter's text.
     */
    public String loadFromChapters(int sid, int nid, int cid, String chapters) {
        // Returns chapters unchanged; sid, nid and cid do not affect the result.
        return chapters;
    }

    public Observable<ChaptersCacheResp> getChapterCacheList(Map<String, String> params) {
        return schedule(service.getChapterCacheList(params));
    }

    public Observable<BuySomeChapterResp> buySomeChapter(Integer bookId, int startChapterId, int count) {
        return schedule(service.buySomeChapter(bookId, startChapterId, 1, count));
    }

    public Observable<BaseBean> updateChapter(String nids, int status, String kw, int kwStatus) {
        return schedule(service.updateChapter(nids, status, kw, kwStatus));
    }

    public Observable<SearchResultResp> allLikeRecommend(int typesId, int flag) {
        return schedule(service.allLikeRecommend(typesId, flag));
    }

    public Observable<ResponseBody> submitFeedback(FeedBack feedBack) {
        return schedule(service.submitFeedback(feedBack));
    }

    // search

    public Observable<AutoCompleteResp> getAutoComplete(String keyword) {
        return schedule(service.getAutocompletes(keyword));
    }

    public Observable<SearchResultResp> search(String keyword, int page) {
        return schedule(service.search(keyword, page));
    }

    public Observable<CateRankResp> getCateRank(int isRank) {
        return schedule(service.getCateRank(isRank));
    }

    public Observable<BaseBean> bookFeedback(Map<String, String> fields) {
        return schedule(service.bookFeedback(fields));
    }

    // shelf, history, reading time, rewards

    public Observable<Books> getShelfList() {
        return schedule(service.getShelfList());
    }

    public Observable<BaseBean> joinShuJia(int bookId) {
        // The id is sent as a one-entry field map under the key book_id, written as a decimal
        // string.
        Map<String, String> fields = new HashMap<>();
        fields.put("book_id", String.valueOf(bookId));
        return schedule(service.joinShuJia(fields));
    }

    public Observable<BaseBean> syncShuJia(String bookIds) {
        return schedule(service.syncShuJia(bookIds));
    }

    public Observable<BaseBean> delShelf(String bookIds) {
        return schedule(service.delShelf(bookIds));
    }

    public Observable<BaseBean> removeFromShelf(String bookIds) {
        // Alias of delShelf; bookIds is passed through as given.
        return delShelf(bookIds);
    }

    public Observable<Books> submitShelf(ShelfBookInfo info) {
        return schedule(service.submitShelf(info));
    }

    public Observable<Books> submitUserShelf(UserShelfInfo info) {
        return schedule(service.submitUserShelf(info));
    }

    public Observable<HistoryResp> syncHistory(HistoryRequest request) {
        return schedule(service.syncHistorys(request));
    }

    public Observable<WeekReadtimelenResp> weekReadTime() {
        return schedule(service.weekReadTime());
    }

    public Observable<WeekReadtimelenResp> getWeekReadTime() {
        // Alias of weekReadTime; both issue the same request.
        return weekReadTime();
    }

    public Observable<ReadtimelenResp> saveReadtimelen(int seconds) {
        return schedule(service.saveReadtimelen(seconds));
    }

    public Observable<ReadtimelenResp> saveReadTimeLen(int seconds) {
        // Alias of saveReadtimelen; seconds is passed through unchanged.
        return saveReadtimelen(seconds);
    }

    public Observable<ReadRewardResp> getReadReward() {
        return schedule(service.getReadReward());
    }

    public Observable<ReadProfitResp> getReadProfit() {
        return schedule(service.getreadProfit());
    }

    public Observable<ProfitListResp> getProfitList(int pageIndex) {
        return schedule(service.getProfitList(pageIndex));
    }

    public Observable<RecordResp> getRecordList(Map<String, String> fields) {
        return schedule(service.getRecordList(fields));
    }

    // sign-in, tasks, tickets

    public Observable<SignResp> getSignIndex() {
        return schedule(service.getSignIndex());
    }

    public Observable<SignResp> getSignState() {
        return schedule(service.getSignState());
    }

    public Observable<DailySignResp> saveSign() {
        return schedule(service.saveSign());
    }

    public Observable<SignListResp> getSignList() {
        return schedule(service.getSignList());
    }

    public Observable<DailySignResp> repairSign(int days) {
        return schedule(service.repairSign(days));
    }

    public Observable<GetBoxListResp> getBoxList() {
        return schedule(service.getBoxList());
    }

    public Observable<OpenBoxResp> openBox(Integer days) {
        return schedule(service.openBox(days));
    }

    public Observable<TaskListResp> taskList(int type) {
        return schedule(service.taskList(type));
    }

    public Observable<TaskListResp> taskweekList() {
        return schedule(service.taskweekList());
    }

    public Observable<Base> changeTask(int taskId) {
        return schedule(service.changeTask(taskId));
    }

    public Observable<GetTicketList> getTicketList(int type, int page) {
        return schedule(service.getTicketList(type, page));
    }

    // payment

    public Observable<TransIdResp> getTransid(String money, int bookId) {
        // The three payment calls take the same money string and book id and differ only in
        // service method and reply type.
        return schedule(service.getTransid(money, bookId));
    }

    public Observable<PayWechatResp> dopay(String money, int bookId) {
        return schedule(service.dopay(money, bookId));
    }

    public Observable<TransIpayInfoResp> alipay(String money, int bookId) {
        return schedule(service.alipay(money, bookId));
    }

    public Observable<RechargeStateResp> getRechargeState(String transId) {
        return schedule(service.getRechargeState(transId));
    }

    public Observable<IsFirstPayResp> firstpayst() {
        return schedule(service.firstpayst());
    }

    // comments, topics

    public Observable<GetCommentsResp> getHotComments(int bookId) {
        return schedule(service.getHotComments(bookId));
    }

    public Observable<GetCommentsResp> getNewComments(int bookId) {
        // Requests the first page of new comments with lastCid 0; for later pages, call
        // getNewCommentsPage with a lastCid.
        return getNewCommentsPage(bookId, 0);
    }

    public Observable<GetCommentsResp> getNewCommentsPage(int bookId, int lastCid) {
        return schedule(service.getNewComments(bookId, lastCid));
    }

    public Observable<Base> agreeComment(int bookId, int cid) {
        return schedule(service.commentAgree(bookId, cid));
    }

    public Observable<Base> postComment(int bookId, int star, String content) {
        // New comments and replies share one service call. A new comment sends a star with null
        // cid and uid. A reply sends cid and uid with a null star.
        return schedule(service.postComment(bookId, content, null, null, star));
    }

    public Observable<Base> replyComment(int bookId, Integer cid, Integer uid, String content) {
        return schedule(service.postComment(bookId, content, cid, uid, null));
    }

    public Observable<BaseBean> bookComment(int bookId, String content) {
        return schedule(service.bookComment(bookId, content));
    }

    public Observable<BaseBean> topicComment(int topicId, String content) {
        return schedule(service.topicComment(topicId, content));
    }

    public Observable<TopicCommentResp> getBookCommentList(int bookId, int pageIndex) {
        return schedule(service.getBookCommentList(bookId, pageIndex));
    }

    public Observable<TopicCommentResp> getTopicCommentList(int topicId, int pageIndex) {
        return schedule(service.getTopicCommentList(topicId, pageIndex));
    }

    public Observable<TopicInfoResp> bookPraise(Map<String, String> fields) {
        return schedule(service.bookPraise(fields));
    }

    public Observable<TopicInfoResp> praiseBookComment(Map<String, String> fields) {
        // Alias of bookPraise; the same fields map is sent.
        return bookPraise(fields);
    }

    public Observable<TopicInfoResp> topicPraise(Map<String, String> fields) {
        return schedule(service.topicPraise(fields));
    }

    public Observable<TopicInfoResp> praiseTopicComment(Map<String, String> fields) {
        // Alias of topicPraise; the same fields map is sent.
        return topicPraise(fields);
    }

    public Observable<TopicResp> getTopicSee(int bookId) {
        return schedule(service.getTopicSee(bookId));
    }

    public Observable<TopicInfoResp> getTopicInfo(int topicId) {
        return schedule(service.getTopicInfo(topicId));
    }

    // feedback, mall, address, snatch

    public Observable<BaseBean> feedback(Map<String, String> fields) {
        return schedule(service.feedback(fields));
    }

    public Observable<FeedBackResp> getFeedBackList(int pageIndex) {
        return schedule(service.getFeedBackList(pageIndex));
    }

    public Observable<GoodsResp> getAnnouncement() {
        return schedule(service.getAnnouncement());
    }

    public Observable<GoodsResp> getMallTitle() {
        return schedule(service.getMallTitle());
    }

    public Observable<GoodsResp> getMallList(Map<String, String> fields) {
        return schedule(service.getMallList(fields));
    }

    public Observable<ExchangeListResp> getExchangeList() {
        return schedule(service.getExchangeList());
    }

    public Observable<AddressListResp> getMyAddress() {
        return schedule(service.myAddress());
    }

    public Observable<AddressResp> addAddress(Map<String, String> fields) {
        return schedule(service.addAddress(fields));
    }

    public Observable<AddressResp> changeAddress(Map<String, String> fields) {
        return schedule(service.changeAddress(fields));
    }

    /**
     * Unlike the other address calls, the map's values are lists, so one key can carry several
     * values.
     */
    public Observable<AddressResp> deleteAddress(Map<String, List<String>> fields) {
        return schedule(service.deleteAddress(fields));
    }

    public Observable<ExchangeResp> exchange(Map<String, String> fields) {
        return schedule(service.exchange(fields));
    }

    public Observable<SnatchFinishListResp> getSnatchFinishList() {
        return schedule(service.getSnatchFinishList());
    }

    public Observable<SnatchListResp> getSnatchList(int pageIndex) {
        return schedule(service.getSnatchList(pageIndex));
    }

    public Observable<SnatchNoticeResp> getSnatchNotice() {
        return schedule(service.getSnatchNotice());
    }

    public Observable<SnatchResp> getSnatch(int id) {
        return schedule(service.getSnatch(id));
    }

    public Observable<SnatchResp> joinSnatch(int id, int number) {
        return schedule(service.joinSnatch(id, number));
    }

    public Observable<SnatchNumResp> getSnatchNum(int id) {
        return schedule(service.getSnatchNum(id));
    }

    /**
     * The draw's details carry the winner's avatar, lucky number and share.
     */
    public Observable<SnatchResp> getWinnerInfo(int id) {
        return getSnatch(id);
    }

    public Observable<SnatchRecordResp> getSnatchRecord(int pageIndex) {
        return schedule(service.getSnatchRecord(pageIndex));
    }

    public Observable<SnatchRecordResp> getSnatchHistoryRecord(int pageIndex) {
        return schedule(service.getSnatchHistoryRecord(pageIndex));
    }
}
