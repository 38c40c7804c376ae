/*
 * Declares the app's HTTP endpoints as a Retrofit interface: Retrofit builds the requests from the
 * annotations, and the shown methods return either an rx Observable, which sends the request on
 * subscription and emits the parsed bean, or a Call, which the caller runs with execute or
 * enqueue. Form posts take @Field or @FieldMap values, GETs take @Query or @QueryMap values, and
 * the @Body endpoints send whole request objects. Paths that start with "/" resolve against the
 * host root of the base URL, while paths such as "v12/..." resolve against the base URL's own
 * path. Several paths carry fixed query values, such as length=10 or shuffle=1, which Retrofit
 * sends along with the @Query arguments.
 */
package com.ixdatia.browser.api;

import com.ixdatia.browser.bean.AccRecordRest;
import com.ixdatia.browser.bean.AccountResp;
import com.ixdatia.browser.bean.AdInfoResp;
import com.ixdatia.browser.bean.AdResp;
import com.ixdatia.browser.bean.AddressListResp;
import com.ixdatia.browser.bean.AddressResp;
import com.ixdatia.browser.bean.AutoCompleteResp;
import com.ixdatia.browser.bean.BangdanBooks;
import com.ixdatia.browser.bean.Bangdans;
import com.ixdatia.browser.bean.BannerResp;
import com.ixdatia.browser.bean.Base;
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
import com.ixdatia.browser.bean.HotSearchResp;
import com.ixdatia.browser.bean.HotWordsResp;
import com.ixdatia.browser.bean.IsFirstPayResp;
import com.ixdatia.browser.bean.MineResp;
import com.ixdatia.browser.bean.MyselfCateResp;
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
import com.ixdatia.browser.bean.RedPaketResp;
import com.ixdatia.browser.bean.SearchResultResp;
import com.ixdatia.browser.bean.ShareResp;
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
import com.ixdatia.browser.bean.WakeUpResp;
import com.ixdatia.browser.bean.WalletResp;
import com.ixdatia.browser.bean.WeekReadtimelenResp;
import com.ixdatia.browser.bean.XpathResp;
import com.ixdatia.browser.bean.ZoneResp;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Retrofit 请求
 */

public interface BookApiService {
    //获取 Xpath 列表
    @GET("/search/xpaths")
    Observable<XpathResp> getXpathList();

    //上报 Xpath 异常的频道
    @FormUrlEncoded
    @POST("/search/xpaths/log")
    Observable<BaseBean> postXpathLog(@Field("cerror") String content);

    //组合 Xpath 查询
    @GET("/search/xpaths/com")
    Call<ResponseBody> comBineXpath(@QueryMap Map<String, String> Params);

    /**
     * 获取热搜词
     */
    @GET("/v13/search/hot")
    Observable<HotWordsResp> hotSearch();

    /**
     * 搜索联想词API
     */
    @GET("/search/suggest")
    Observable<AutoCompleteResp> getAutocompletes(@Query("kw") String kw);

    /**
     * 获取配置信息
     */
    @GET("/config")
    Observable<ConfigResp> getConfig();

    /**
     * 获取公告
     */
    @GET("/goods/announcement")
    Observable<GoodsResp> getAnnouncement();

    /**
     * 获取用户信息
     */
    @GET("/user/info")
    Observable<UserInfoResp> getUserInfo();

    @GET
    Observable<ResponseBody> urlInvoke(@Url String url);

    /**
     * 用户登录
     */
    @FormUrlEncoded
    @POST("/user/login")
    Observable<UserInfoResp> login(@FieldMap Map<String, String> fields);

    /**
     * 第三方登录
     */
    @FormUrlEncoded
    @POST("/app/user/thirdlogin")
    Observable<UserInfoResp> thirdlogin(@FieldMap Map<String, String> fields);

    /**
     * 用户绑定 手机号
     */
    @FormUrlEncoded
    @POST("/app/user/bind")
    Observable<Base> bindMob(@Field("account") String account,
                             @Field("verify_code") String code);

    /**
     * 更新用户信息
     */
    @FormUrlEncoded
    @POST("/user/updateuser")
    Observable<UserInfoResp> updateUserInfo(@FieldMap Map<String, String> fields);

    /**
     * 更新用户头像
     */
    @Multipart
    @POST("/upload/upheadimg")
    Observable<UserInfoResp> updateUserImg(@Part MultipartBody.Part file,
                                           @PartMap Map<String, RequestBody> params);

    /**
     * 退出登录
     */
    @GET("/user/logout")
    Observable<BaseBean> Logout();

    /**
     * 获取广告信息
     */
    @FormUrlEncoded
    @POST("/ads/info")
    Observable<AdInfoResp> getAdInfo(@Field("type") String type);

    //请求广告地址
    @GET
    Observable<AdResp> adInvoke(@Url String url);

    //提交用户反馈
    @FormUrlEncoded
    @POST("/user/insertuserfeedback")
    Observable<BaseBean> feedback(@FieldMap Map<String, String> fields);

    /**
     * 获取原始内容
     */
    @GET("/original/content")
    Call<ResponseBody> getOriginalContent(@QueryMap Map<String, String> fields);


    /**
     * 获取钱包信息
     */
    @GET("/user/coin_info")
    Observable<WalletResp> getWallet();


    /**
     * 消费记录
     */
    @GET("/app/user/traderecord")
    Observable<AccRecordRest<PurchaseRecord>> getPurchaseRecord(@Query("page") int page);

    /**
     * 充值记录
     */
    @GET("/app/user/payrecord")
    Observable<AccRecordRest<RechargeRecord>> getPayRecord(@Query("page") int page);

    /**
     * 书券记录
     */
    @GET("/app/user/ticketrecord")
    Observable<AccRecordRest<TicketRecord>> getTicketRecord(@Query("page") int page,
                                                            @Query("length") int length);

    //获取个人中心信息
    @GET("/user/user_space")
    Observable<MineResp> getMineInfo();

    //获取最新签到数据
    @GET("/app/ticket/sign")
    Observable<SignListResp> getSignList();

    //获取最新宝箱数据
    @GET("/app/ticket/signlist")
    Observable<GetBoxListResp> getBoxList();

    //宝箱开启操作
    @GET("/app/ticket/savebox")
    Observable<OpenBoxResp> openBox(@Query("days") Integer savedays);

    //获取商品分组
    @GET("/goods/group")
    Observable<GoodsResp> getMallTitle();

    //获取商品列表
    @FormUrlEncoded
    @POST("/goods/glist")
    Observable<GoodsResp> getMallList(@FieldMap Map<String, String> fields);

    //商品兑换
    @FormUrlEncoded
    @POST("/goods/exchange")
    Observable<ExchangeResp> exchange(@FieldMap Map<String, String> fields);


    //获取榜单分类
    @GET("/app/rank/cateleft")
    Observable<Bangdans> getBangdans();

    //获取小说分类
    @GET("/app/category")
    Observable<NovelCategorys> getNovelCate();


    //获取副分类标签信息
    @GET("/app/category/catelist")
    Observable<SubCatesResp> getSubCates(@Query("cate_id") Integer cate_id);

    //获取副分类列表信息
    @GET("/app/category/bookData")
    Observable<Books> getBooksByTag(@Query("cate_id") Integer cate_id,
                                    @Query("st") Integer st,
                                    @Query("page") Integer page,
                                    @Query("length") Integer length);

    //获取专区
    @GET("/app/rank/bookArea")
    Observable<ZoneResp> getZone(@Query("type") Integer type);

    //更多图书列表
    @GET("/app/rank/bookBlock?length=10")
    Observable<BookListResp> getZoneMore(@Query("type") Integer type,
                                         @Query("page") Integer page);

    //获取排行榜接口数据
    @GET("/app/rank/rightbook")
    Observable<BangdanBooks> getBangdanBooks(@Query("type") Integer type,
                                             @Query("gender") Integer gender,
                                             @Query("page") Integer page);


    //书城列表
    @GET("/app/rank/girl?length=10")
    Observable<BookCity> getBookCity(@Query("type") Integer type,
                                     @Query("page") Integer page);

    //获取小说详情
    @GET("/app/detail")
    Observable<BookDetailWrapper> getNovelDetail(@Query("book_id") Integer id);

    //获取精选
    @GET("/app/rank/index?shuffle=1")
    Observable<GetJingxuanResp> getJingxuan();

    //获取男生频道
    @GET("/app/rank/boy?shuffle=1")
    Observable<GetNanshengResp> getNansheng();

    //获取女生频道
    @GET("/app/rank/girl?shuffle=1")
    Observable<GetNvshengResp> getNvsheng();

    //男生频道分页列表
    @GET("/app/rank/boy?length=10")
    Observable<BookListResp> getNansheng(@Query("type") Integer type,
                                         @Query("page") Integer page);

    //女生频道分页列表
    @GET("/app/rank/girl?length=6")
    Observable<BookListResp> getNvsheng(@Query("type") Integer type,
                                        @Query("page") Integer page);

    //加入书架
    @FormUrlEncoded
    @POST("/book/add_shelf")
    Observable<BaseBean> joinShuJia(@FieldMap Map<String, String> fields);

    //同步书架
    @FormUrlEncoded
    @POST("/book/sync_shelf")
    Observable<BaseBean> syncShuJia(@Field("bookids") String bookids);

    //书架列表
    @GET("/book/shelf_list")
    Observable<Books> getShelfList();

    //删除书架
    @FormUrlEncoded
    @POST("/book/del_shelf")
    Observable<BaseBean> delShelf(@Field("bookids") String bookids);

    //图书评论提交
    @FormUrlEncoded
    @POST("/book/doComment")
    Observable<BaseBean> bookComment(@Field("book_id") int book_id,
                                     @Field("content") String content);

    //图书评论列表
    @FormUrlEncoded
    @POST("/book/commentList")
    Observable<TopicCommentResp> getBookCommentList(@Field("book_id") int book_id,
                                                    @Field("page_index") int page_index);

    //图书点赞
    @FormUrlEncoded
    @POST("/book/doPraise")
    Observable<TopicInfoResp> bookPraise(@FieldMap Map<String, String> fields);


    //反馈列表
    @FormUrlEncoded
    @POST("/v13/user/feedback_list")
    Observable<FeedBackResp> getFeedBackList(@Field("page_index") int page_index);

    //图书反馈
    @FormUrlEncoded
    @POST("/book/feedback")
    Observable<BaseBean> bookFeedback(@FieldMap Map<String, String> fields);


    //反馈回复标记
    @GET("/v13/user/feedback_reply_flag")
    Observable<FlagResp> getFlagState();

    //本周阅读时长
    @GET("/book/week_readtime")
    Observable<WeekReadtimelenResp> weekReadTime();

    //热门书籍
    @GET("/topic/getHotBooks")
    Observable<HotResp> getHotBooks();

    //专题推荐
    @GET("/topic/getTop")
    Observable<TopResp> getTop();

    //专题列表
    @FormUrlEncoded
    @POST("/topic/lists")
    Observable<TopicResp> getTopicList(@Field("page_index") int page_index);

    //图书相关专题
    @FormUrlEncoded
    @POST("/topic/bookList")
    Observable<TopicResp> getTopicSee(@Field("book_id") int book_id);

    //专题书籍
    @FormUrlEncoded
    @POST("/topic/getTopicInfo")
    Observable<TopicInfoResp> getTopicInfo(@Field("topic_id") int topic_id);

    //专题评论
    @FormUrlEncoded
    @POST("/topic/commentList")
    Observable<TopicCommentResp> getTopicCommentList(@Field("topic_id") int topic_id,
                                                     @Field("page_index") int page_index);

    //点赞/取消点赞
    @FormUrlEncoded
    @POST("/topic/doPraise")
    Observable<TopicInfoResp> topicPraise(@FieldMap Map<String, String> fields);

    //专题评论提交
    @FormUrlEncoded
    @POST("/topic/doComment")
    Observable<BaseBean> topicComment(@Field("topic_id") int topic_id,
                                      @Field("content") String content);


    //搜索
    @GET("/search/result")
    Observable<SearchResultResp> search(@Query("kw") String kw,
                                        @Query("pn") int pn);

    //各分类的排行连接
    @GET("/search/types")
    Observable<CateRankResp> getCateRank(@Query("is_rank") int is_rank);

    //各分类的排行连接
    @FormUrlEncoded
    @POST("/novel/types")
    Observable<CateRankResp> getType(@Field("is_rank") int is_rank,
                                     @Field("gender") int gender);

    //获取服务器排行榜数据
    @FormUrlEncoded
    @POST("/novel/rankList")
    Observable<BookRankResp> getSearchList(@Field("tid") int tid,
                                           @Field("page_index") int page_index);

    //获取 Banner 列表
    @FormUrlEncoded
    @POST("/banner/index")
    Observable<BannerResp> getBannerList(@Field("type") int type);

    //阅读奖励
    @GET("/book/read_reward")
    Observable<ReadRewardResp> getReadReward();

    //上报阅读时长
    @FormUrlEncoded
    @POST("/book/add_readtime")
    Observable<ReadtimelenResp> saveReadtimelen(@Field("read_time") int hour);

    //获取收益列表
    @FormUrlEncoded
    @POST("/book/profit_list")
    Observable<ProfitListResp> getProfitList(@Field("page_index") int page_index);

    //获取用户收益
    @GET("/book/read_profit")
    Observable<ReadProfitResp> getreadProfit();

    //赠送金币
    @FormUrlEncoded
    @POST("/user/give_user")
    Observable<BaseBean> giveCoin(@FieldMap Map<String, String> fields);

    //获取自定义分类
    @GET("/app/category/myselfcate")
    Observable<MyselfCateResp> myselfCate(@Query("cate_id") Integer cate_id);

    //保存自定义分类
    @FormUrlEncoded
    @POST("/app/user/savemyselfcate")
    Observable<Base> saveMyselfCate(@Field("cateid_str") String cateid_str);

    //第一次充值了吗
    @GET("v12/jump/firstpayst")
    Observable<IsFirstPayResp> firstpayst();

    //签到首页
    @GET("/v13/sign/index")
    Observable<SignResp> getSignIndex();

    //签到状态
    @GET("/v13/sign/signstatus")
    Observable<SignResp> getSignState();

    //分享奖励
    @GET("/user/share_coin")
    Observable<ShareResp> getShareCoin();

    //登录奖励
    @GET("/user/login_reward")
    Observable<ReadRewardResp> getLoginReward();

    //资金记录
    @FormUrlEncoded
    @POST("/v13/packet/bankroll_history")
    Observable<RecordResp> getRecordList(@FieldMap Map<String, String> fields);

    /*上报使用时长*/
    @FormUrlEncoded
    @POST("/v13/upgrade/addusetime")
    Observable<BaseBean> setUseTime(@Field("timelen") int timelen);

    /*获取升级信息*/
    @GET("/v13/upgrade/get_upgrade")
    Observable<UpgradeWrapper> checkUpgrade();

    /*获取账户信息*/
    @GET("/app/user/acc")
    Observable<AccountResp> getAcc();

    //阅读器获取章节内容
    @GET("/app/read/content")
    Call<ChapterWrapper> getChapter(@Query("book_id") Integer book_id,
                                    @Query("index") Integer index,
                                    @Query("buy_this_chapter") Integer count);


    //购买章节
    @GET("/app/read/content")
    Observable<BuySomeChapterResp> buySomeChapter(@Query("book_id") Integer book_id,
                                                  @Query("index") Integer index,
                                                  @Query("buy_this_chapter") Integer count,
                                                  @Query("length") Integer length);

    //阅读器获取章节列表
    @GET("/search/chapters")
    Observable<BookCatalogs> getCatalog(@Query("sid") Integer sid,
                                        @Query("nid") Integer nid);

    //缓存章节列表
    @GET("/search/chapters/cache")
    Observable<ChaptersCacheResp> getChapterCacheList(@QueryMap Map<String, String> params);

    //分类书籍列表
    @GET("/search/list")
    Observable<SearchResultResp> getSearchList(@Query("tid") int tid,
                                               @Query("is_rank") int is_rank,
                                               @Query("pn") int pn);

    //获取书籍详情
    @GET("/search/detail")
    Observable<BookResp> getBookDetail(@Query("sid") Integer sid,
                                       @Query("nid") Integer nid);

    //参与夺宝
    @FormUrlEncoded
    @POST("/snatch/adds")
    Observable<SnatchResp> joinSnatch(@Field("id") int id,
                                      @Field("number") int number);

    //夺宝详情
    @FormUrlEncoded
    @POST("/snatch/infos")
    Observable<SnatchResp> getSnatch(@Field("id") int id);

    //用户幸运号
    @FormUrlEncoded
    @POST("/snatch/user_lucky")
    Observable<SnatchResp> getSnatchLuckNum(@Field("id") int id);

    //用户幸运号
    @FormUrlEncoded
    @POST("/snatch/user_lucky")
    Observable<SnatchNumResp> getSnatchNum(@Field("id") int id);

    //夺宝列表
    @FormUrlEncoded
    @POST("/snatch/lists")
    Observable<SnatchListResp> getSnatchList(@Field("page_index") int page_index);

    //参与记录
    @FormUrlEncoded
    @POST("/snatch/partake_list")
    Observable<SnatchRecordResp> getSnatchRecord(@Field("page_index") int page_index);

    //往期记录
    @FormUrlEncoded
    @POST("/snatch/past_list")
    Observable<SnatchRecordResp> getSnatchHistoryRecord(@Field("page_index") int page_index);

    //推荐
    @GET("/search/recommend")
    Observable<SearchResultResp> allLikeRecommend(@Query("tid") int tid,
                                                  @Query("rid") int rid);

    //跳转到支付宝
    @GET("v12/pay/alipay")
    Observable<TransIpayInfoResp> alipay(@Query("money") String money,
                                         @Query("book_id") int book_id);

    //获取交易号
    @GET("/v12/Jump/index")
    Observable<TransIdResp> getTransid(@Query("money") String money,
                                       @Query("book_id") int book_id);

    //查询充值状态
    @GET("/v12/jump/payst")
    Observable<RechargeStateResp> getRechargeState(@Query("trans_id") String trans_id);

    //查询微信充值状态
    @GET("/v12/pay/payst")
    Observable<RechargeStateResp> getRechargeStatewx(@Query("trans_id") String trans_id);

    //微信支付
    @GET("v12/pay/dopay")
    Observable<PayWechatResp> dopay(@Query("money") String money,
                                    @Query("book_id") int book_id);

    //添加收货地址
    @FormUrlEncoded
    @POST("/address/adds")
    Observable<AddressResp> addAddress(@FieldMap Map<String, String> fields);

    //获取地址
    @GET("/address/lists")
    Observable<AddressListResp> myAddress();

    //编辑收货人地址
    @FormUrlEncoded
    @POST("/address/edit")
    Observable<AddressResp> changeAddress(@FieldMap Map<String, String> fields);

    //删除收货人地址
    @FormUrlEncoded
    @POST("/address/del_address")
    Observable<AddressResp> deleteAddress(@FieldMap Map<String, List<String>> fields);

    //购买的兑换记录
    @GET("/goods/user_exchange")
    Observable<ExchangeListResp> getExchangeList();

    //更新章节
    @FormUrlEncoded
    @POST("/update/chapter")
    Observable<BaseBean> updateChapter(@Field("nids") String nids,
                                       @Field("status") int status,
                                       @Field("kw") String kw,
                                       @Field("kwStatus") int kwStatus);


    //书架浏览记录提交
    @POST("/app/read/bookshelf")
    Observable<Books> submitShelf(@Body ShelfBookInfo info);

    //用户浏览记录提交
    @POST("/app/read/userBookshelf")
    Observable<Books> submitUserShelf(@Body UserShelfInfo info);

    //阅读反馈提交
    @POST("/app/read/feedback")
    Observable<ResponseBody> submitFeedback(@Body FeedBack info);

    //历史记录同步
    @POST("/app/user/readLog")
    Observable<HistoryResp> syncHistorys(@Body HistoryRequest info);

    //点赞
    @GET("/app/comment/agree")
    Observable<Base> commentAgree(@Query("book_id") Integer book_id,
                                  @Query("cid") Integer cid);

    //发表评论
    @FormUrlEncoded
    @POST("/app/comment/postComment")
    Observable<Base> postComment(@Field("book_id") Integer book_id,
                                 @Field("content") String content,
                                 @Field("cid") Integer cid,
                                 @Field("uid") Integer uid,
                                 @Field("star") Integer star);

    //获取最热评论
    @GET("/app/comment/hotCommnet")
    Observable<GetCommentsResp> getHotComments(@Query("book_id") Integer book_id);

    //获取最新评论
    @GET("/app/comment/newsCommnet")
    Observable<GetCommentsResp> getNewComments(@Query("book_id") Integer book_id,
                                               @Query("cid") Integer cid);

    //补签
    @GET("/app/ticket/repairsign")
    Observable<DailySignResp> repairSign(@Query("days") int days);

    //更换任务
    @GET("/app/ticket/changeTask ")
    Observable<Base> changeTask(@Query("tid") int tid);

    //签到
    @GET("/app/ticket/savesign")
    Observable<DailySignResp> saveSign();

    //获取红包
    @GET("/app/user/regReward")
    Observable<RedPaketResp> getRegReward();

    //下载文件
    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url);

    //任务列表
    @GET("/v12/ticket/taskList")
    Observable<TaskListResp> taskList(@Query("type") int type);

    //每周任务列表
    @GET("/v12/ticket/taskweekList")
    Observable<TaskListResp> taskweekList();

    //唤醒
    @GET("/app/share/open")
    Observable<WakeUpResp> wakeUpCallBack(@Query("openparam") String openparam);

    /*夺宝公告*/
    @GET("snatch/notice")
    Observable<SnatchNoticeResp> getSnatchNotice();

    /*获取是否开启一元购*/
    @GET("/banner/open_snatch")
    Observable<SnatchOpenResp> getSnatchOpen();

    /*获取已完结的抢购*/
    @GET("/snatch/finish_list")
    Observable<SnatchFinishListResp> getSnatchFinishList();

    //获取验证码
    @GET("/captcha/validateCode")
    Observable<BaseBean> getValidateCode(@Query("mobile") String mobile);

    //书券列表
    @GET("/app/ticket/ticketlist")
    Observable<GetTicketList> getTicketList(@Query("type") Integer type,
                                            @Query("page") Integer page);
}
