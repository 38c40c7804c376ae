/*
 * Persists app settings, per-user data and cached server responses in three key-value stores from
 * PrefStores: SettingsStore, UserStore and CacheStore. Every method is static and stateless, and
 * all state lives in those stores. Plain values use the typed put/get calls, with each method
 * supplying its own default. Objects and lists are turned into JSON with Gson on save and parsed
 * back on read, and an empty or missing string counts as nothing stored. Some keys are built at
 * call time by appending a uid, page number, category id, slot, sex/index pair or task id, so each
 * variant gets its own entry. When nothing is stored, getters differ: some return null, some a new
 * empty object and some an empty list, so callers must know which applies.
 */
package com.ixdatia.browser.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdatia.browser.bean.AddressListResp;
import com.ixdatia.browser.bean.BangdanBooks;
import com.ixdatia.browser.bean.Bangdans;
import com.ixdatia.browser.bean.BannerResp;
import com.ixdatia.browser.bean.Books;
import com.ixdatia.browser.bean.CateRankResp;
import com.ixdatia.browser.bean.ConfigResp;
import com.ixdatia.browser.bean.GetJingxuanResp;
import com.ixdatia.browser.bean.GoodsResp;
import com.ixdatia.browser.bean.HotResp;
import com.ixdatia.browser.bean.HotSearchResp;
import com.ixdatia.browser.bean.HotWordsResp;
import com.ixdatia.browser.bean.LastLoginInfo;
import com.ixdatia.browser.bean.LocalReadTime;
import com.ixdatia.browser.bean.NovelCategorys;
import com.ixdatia.browser.bean.TopResp;
import com.ixdatia.browser.bean.TopicBean;
import com.ixdatia.browser.bean.TopicResp;
import com.ixdatia.browser.bean.UserInfoResp;
import com.ixdatia.browser.bean.WeektaskState;
import com.ixdatia.browser.bean.XpathResp;
import com.ixdatia.browser.utils.PrefStores;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods are grouped by store: display and search settings go to SettingsStore, account and
 * reading preferences to UserStore, and server data and banners to CacheStore; moving a key to
 * another store would lose values already saved.
 */
public class AppPrefs {

    private static final String USER_NAME_KEY = "USER_NAME";
    private static final String USER_ID_KEY = "USER_ID";
    private static final String USER_TOKEN_KEY = "USER_TOKEN";
    private static final String SHELF_MODE_KEY = "SHELF_MODE";
    /**
     * Used only as a suffix after the uid from UserManager.INSTANCE.getUid(), so a uid of 42 gives
     * the key "42_AUTO_BUY" and each account keeps its own auto-buy flag.
     */
    private static final String AUTO_BUY_SUFFIX = "_AUTO_BUY";
    private static final String POST_MESSAGE_KEY = "POST_MESSAGE";
    private static final String SHUJIA_RECOMMEND_KEY = "SHUJIA_RECOMMEND";
    private static final String CONFIG_KEY = "CONFIG";
    private static final String READ_FONT_KEY = "READ_FONT";
    private static final String NEXT_LOCAL_BOOK_ID_KEY = "NEXT_LOCAL_BOOK_ID";
    private static final String LINE_SPACE_RATIO_KEY = "LINE_SPACE_RATIO";
    private static final String BD_SPEAK_SPEED_KEY = "BD_SPEAK_SPEED";
    private static final String BD_SPEAK_VOICE_NAME_KEY = "BD_SPEAK_VOICE_NAME";
    private static final String LAST_REPORT_WRONG_CHAPTER_TIME_KEY = "LAST_REPORT_WRONG_CHAPTER_TIME";
    private static final String BOOK_CATAGORY_KEY = "BOOK_CATAGORY";
    private static final String BANG_DAN_KEY = "BANG_DAN";
    /**
     * Prefix followed directly by the sex and index digits with no separator, so sex 1 and index 2
     * give the key "BANG_DAN_ITEM12".
     */
    private static final String BANG_DAN_ITEM_KEY = "BANG_DAN_ITEM";
    private static final String JPUSH_MSG_KEY = "JPUSH_MSG";
    private static final String LOCAL_SHUJIA_PUSH_TIME_KEY = "LOCAL_SHUJIA_PUSH_TIME";
    private static final String USERINFO_KEY = "USERINFO";
    private static final String USERADDRESS_KEY = "USERADDRESS";
    /**
     * Prefix joined to the current uid in saveReadTime and getReadTime, so each user's reading
     * time has its own entry.
     */
    private static final String READTIME_KEY = "READTIME";
    private static final String LASTLOGIN_KEY = "LASTLOGIN";

    /**
     * Prefix joined to the current uid in saveWeekTaskState and getWeekTaskState, so week-task
     * state is stored per user.
     */
    private static final String WEEKTASKSTATE_KEY = "WEEKTASKSTATE";

    //任务跳转类型
    private static final String TASK_SKIP_TYPE_KEY = "TASK_SKIP_TYPE";

    private static final String BOOK_CITY_GUIDE_KEY = "BOOK_CITY_GUIDE";

    public static final int TYPE_1 = 1;

    private static final String XPATH_KEY = "XPATH";

    /**
     * Holds the TopicResp written by saveCacheHome and read by getCacheHome.
     */
    private static final String CACHE_HOME_ORIGINAL_KEY = "CACHE_HOME_ORIGINAL";

    /**
     * Despite its name, this prefix stores HotSearchResp pages and is followed by the page number,
     * e.g. page 2 gives "CACHE_HOME2".
     */
    private static final String CACHE_HOME_KEY = "CACHE_HOME";
    /**
     * Prefix for CateRankResp entries, followed by the category id.
     */
    private static final String CACHE_HOME_TYPE_KEY = "CACHE_HOME_TYPE";
    //商城
    private static final String CACHE_MALL_BANNER_KEY = "CACHE_MALL_BANNER";
    private static final String CACHE_MALL_TITLE_KEY = "CACHE_MALL_TITLE";
    /**
     * Prefix for mall goods lists, followed by parent_id, while CACHE_MALL_TITLE_KEY is a single
     * fixed entry.
     */
    private static final String CACHE_MALL_LIST_KEY = "CACHE_MALL_LIST";

    /**
     * These two key values are lowercase, unlike most others, and must stay exactly as they are or
     * entries already cached under them stop being found.
     */
    private static final String CACHE_SHUJIA_BOOK_KEY = "cache_shujia_book";
    private static final String CACHE_LAST_BOOK_KEY = "cache_last_book";

    //书架banner
    private static final String CACHE_SHUJIA_BANNER_KEY = "cache_shujia_banner";

    //share image
    private static final String SHARE_IMG_KEY = "SHARE_IMG";

    private static final String CACHE_ORI_HOT_KEY = "cache_ori_hot";
    private static final String CACHE_ORI_TOP_KEY = "cache_ori_top";
    private static final String CACHE_ORI_GOOD_KEY = "cache_ori_good";

    private static final String SHOW_SNATCH_KEY = "SHOW_SNATCH";
    private static final String SNATCH_TIME_KEY = "SNATCH_TIME";

    public static final int TYPE_2 = 2;
    public static final int STYLE_1 = 1;
    public static final int STYLE_2 = 2;
    public static final int STYLE_3 = 3;
    public static final int STYLE_4 = 4;
    public static final int STYLE_5 = 5;


    public static final String TRUE_VALUE = "1";
    public static final String FALSE_VALUE = "0";
    public static final String VALUE_4 = "4";

    private static final String JINGXUAN_KEY = "JINGXUAN";
    private static final String GUESS_DATA_KEY = "GUESS_DATA";
    private static final String NIGHT_MODEL_KEY = "NIGHT_MODEL";
    private static final String EYE_SHIELD_KEY = "EYE_SHIELD";

    //书籍排序类型
    private static final String BOOK_SORT_TYPE_KEY = "BOOK_SORT_TYPE";
    //翻页方式
    private static final String FLIP_STYLE_KEY = "FLIP_STYLE";
    //热门搜索
    private static final String SEARCH_HOT_KEY = "SEARCH_HOT";
    //搜索历史
    private static final String SEARCH_HISTORY_KEY = "SEARCH_HISTORY";
    //保持屏幕长亮
    private static final String KEEP_SCREEN_ON_KEY = "KEEP_SCREEN_ON";
    //广告开关
    private static final String SHOW_AD_KEY = "SHOW_AD";
    private static final String SHOW_VIDEO_AD_KEY = "SHOW_VIDEO_AD";
    //屏幕旋转锁定
    private static final String SCREEN_ROTATION_LOCK_KEY = "SCREEN_ROTATION_LOCK";

    /**
     * Stored in UserStore and read through getFlag rather than getBoolean, so its unset default
     * comes from PrefStores and is not chosen here.
     */
    private static final String VALID_JPUSH_TAG_AND_ALIAS_KEY = "VALID_JPUSH_TAG_AND_ALIAS";
    private static final String LAST_LOGIN_USER_NAME_KEY = "LAST_LOGIN_USER_NAME";
    private static final String CATE_SEX_KEY = "CATE_SEX";

    private static final String USER_ALIAS_KEY = "USER_ALIAS";

    public static void saveJingxuan(GetJingxuanResp.Jingxuan jingxuan) {
        // Stores the whole object as JSON; a later getJingxuan parses it back into a new instance,
        // so changes to the returned object are not saved until this is called again.
        PrefStores.SettingsStore.putString(JINGXUAN_KEY, new Gson().toJson(jingxuan));
    }

    /**
     * 获得精选
     */
    public static GetJingxuanResp.Jingxuan getJingxuan() {
        String json = PrefStores.SettingsStore.getString(JINGXUAN_KEY);
        // An empty or missing entry means nothing has been saved yet, and the method returns null
        // instead of calling Gson.
        if(TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, GetJingxuanResp.Jingxuan.class);
    }

    /**
     * 保存猜你喜欢数据
     */
    public static void saveGuessData(String data) {
        // Stored as a raw string with no JSON step, so the caller fully controls its format.
        PrefStores.SettingsStore.putString(GUESS_DATA_KEY, data);
    }


    /**
     * 获取猜你喜欢数据
     */
    public static String getGuessData() {
        return PrefStores.SettingsStore.getString(GUESS_DATA_KEY);
    }

    /**
     * 设置夜间模式
     */
    public static void setNightMode(boolean isNightMode) {
        PrefStores.SettingsStore.putBoolean(NIGHT_MODEL_KEY, isNightMode);
    }

    /**
     * 是否是夜间模式
     */
    public static boolean isNightMode() {
        // Defaults to false, so a fresh install starts in day mode until setNightMode(true) is
        // called.
        return PrefStores.SettingsStore.getBoolean(NIGHT_MODEL_KEY, false);
    }

    /**
     * 设置护眼模式
     */
    public static void setEyeShield(boolean isEyeShield) {
        PrefStores.SettingsStore.putBoolean(EYE_SHIELD_KEY, isEyeShield);
    }

    /**
     * 是否是护眼模式
     */
    public static boolean isEyeShield() {
        return PrefStores.SettingsStore.getBoolean(EYE_SHIELD_KEY, false);
    }

    public static void setBookSortType(int sortType) {
        PrefStores.SettingsStore.putInt(BOOK_SORT_TYPE_KEY, sortType);
    }

    public static int getBookSortType() {
        // Returns 1 when no sort type has been saved.
        return PrefStores.SettingsStore.getInt(BOOK_SORT_TYPE_KEY, 1);
    }

    public final static void setFlipStyle(int type) {
        PrefStores.SettingsStore.putInt(FLIP_STYLE_KEY, type);
    }

    public final static int getFlipStyle() {
        // Returns 1 when no flip style has been saved.
        return PrefStores.SettingsStore.getInt(FLIP_STYLE_KEY, 1);
    }


    public static void saveSearchHot(HotWordsResp resp) {
        // The whole response is cached as JSON, and getSearchHot returns null until this has been
        // called once.
        PrefStores.SettingsStore.putString(SEARCH_HOT_KEY, new Gson().toJson(resp));
    }

    public static HotWordsResp getSearchHot() {
        String json = PrefStores.SettingsStore.getString(SEARCH_HOT_KEY);
        if(TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, HotWordsResp.class);
    }

    public static void clearSearchHistory() {
        // Writes an empty string instead of deleting the key; getSearchHistory treats that as no
        // history and returns a new empty list.
        PrefStores.SettingsStore.putString(SEARCH_HISTORY_KEY, "");
    }

    public static void removeSearchHistory(String keyword) {
        // Reads the list, drops one matching keyword and writes the list back; one removal is
        // enough because addSearchHistory never stores a keyword twice. If the keyword is absent,
        // the unchanged list is still rewritten.
        List<String> list = getSearchHistory();
        if(list.contains(keyword)) {
            list.remove(keyword);
        }
        PrefStores.SettingsStore.putString(SEARCH_HISTORY_KEY, new Gson().toJson(list));
    }

    /**
     * 添加搜索历史
     */
    public static void addSearchHistory(String keyword) {
        // Moves the keyword to the front and caps the list at 20 entries. For example, with 20
        // stored keywords and a new one, inserting at index 0 gives 21 and removing index 20 drops
        // the oldest. If the keyword is already present, it is removed first, so the size does not
        // grow and the item simply moves to the front. Only one entry is trimmed per call, so the
        // cap holds only while the stored list never exceeds 20.
        List<String> list = getSearchHistory();
        if(list.contains(keyword)) {
            list.remove(keyword);
        }
        list.add(0, keyword);
        if(list.size() > 20) {
            list.remove(20);
        }
        PrefStores.SettingsStore.putString(SEARCH_HISTORY_KEY, new Gson().toJson(list));
    }

    public static List<String> getSearchHistory() {
        String json = PrefStores.SettingsStore.getString(SEARCH_HISTORY_KEY);
        List<String> list ;
        // Never returns null, so callers such as add and remove can change the result directly; a
        // new list is returned when nothing is stored or after clearSearchHistory.
        if(TextUtils.isEmpty(json)) {
            list = new ArrayList<>();
        } else {
            // A TypeToken is needed because List<String> loses its element type at runtime and
            // Gson could not otherwise parse it.
            list = new Gson().fromJson(json, new TypeToken<List<String>>(){}.getType());
        }
        return list;
    }

    /**
     * 设置保持屏幕长亮
     */
    public static void setKeepScreenOn(boolean isKeepScreenOn) {
        PrefStores.SettingsStore.putBoolean(KEEP_SCREEN_ON_KEY, isKeepScreenOn);
    }

    /**
     * 是否保持屏幕长亮
     */
    public static boolean isKeepScreenOn() {
        // Defaults to true, so the screen stays on until the user turns this off.
        return PrefStores.SettingsStore.getBoolean(KEEP_SCREEN_ON_KEY, true);
    }

    /**
     * 设置广告开关
     */
    public static void setShowAd(boolean isShowAd) {
        PrefStores.SettingsStore.putBoolean(SHOW_AD_KEY, isShowAd);
    }


    /**
     * 获取广告开关
     */
    public static boolean isShowAd() {
        // Defaults to true, so ads are shown until this is set to false.
        return PrefStores.SettingsStore.getBoolean(SHOW_AD_KEY, true);
    }
    /**
     * 设置广告开关
     */
    public static void setShowVideoAd(boolean isShowAd) {
        PrefStores.SettingsStore.putBoolean(SHOW_VIDEO_AD_KEY, isShowAd);
    }


    /**
     * 获取广告开关
     */
    public static boolean isShowVideoAd() {
        // Unlike isShowAd, this defaults to false, so video ads stay off until explicitly enabled.
        return PrefStores.SettingsStore.getBoolean(SHOW_VIDEO_AD_KEY, false);
    }
    /**
     * 设置屏幕旋转锁定
     */
    public final static void setScreenRotationLock(boolean isScreenRotationLock) {
        PrefStores.SettingsStore.putBoolean(SCREEN_ROTATION_LOCK_KEY, isScreenRotationLock);
    }

    /**
     * 是否锁定屏幕旋转
     */
    public final static boolean isScreenRotationLock() {
        // Defaults to true, so rotation is locked unless the user turns the lock off.
        return PrefStores.SettingsStore.getBoolean(SCREEN_ROTATION_LOCK_KEY, true);
    }

    /**
     * 设置用户的标签是否生效
     */
    public static void setValidJpushTagAndAlias(boolean isValid) {
        // Kept in UserStore rather than SettingsStore, next to the other account data.
        PrefStores.UserStore.putBoolean(VALID_JPUSH_TAG_AND_ALIAS_KEY, isValid);
    }

    /**
     * 用户的标签是否生效
     */
    public static boolean isValidJpushTagAndAlias() {
        return PrefStores.UserStore.getFlag(VALID_JPUSH_TAG_AND_ALIAS_KEY);
    }

    /**
     * 设置最后一次登录的用户名
     */
    public static void setLastLoginUserName(String name) {
        PrefStores.UserStore.putString(LAST_LOGIN_USER_NAME_KEY, name);
    }

    /**
     * 获取最一次登录的用户名
     */
    public static String getLastLoginUserName() {
        return PrefStores.UserStore.getString(LAST_LOGIN_USER_NAME_KEY);
    }


    /**
     * 设置性别
     */
    public static void setCateSex(int sex) {
        PrefStores.UserStore.putInt(CATE_SEX_KEY, sex);
    }

    /**
     * 获取性别
     */
    public static int getCateSex() {
        // Returns -1 when no sex has been chosen; hasCateSex relies on this exact sentinel, so a
        // stored value of -1 counts as not chosen.
        return PrefStores.UserStore.getInt(CATE_SEX_KEY, -1);
    }

    /**
     * 是否选择过性别
     */
    public static boolean hasCateSex() {
        return AppPrefs.getCateSex() != -1;
    }

    /**
     * 设置用户别名
     */
    public static void setUserAlias(String alias) {
        PrefStores.UserStore.putString(USER_ALIAS_KEY, alias);
    }

    /**
     * 获取用户别名
     */
    public static String getUserAlias() {
        return PrefStores.UserStore.getString(USER_ALIAS_KEY);
    }

    /**
     * 设置用户名
     */
    public static void setUserName(String userName) {
        PrefStores.UserStore.putString(USER_NAME_KEY, userName);
    }

    /**
     * 获取用户名
     */
    public static String getUserName() {
        return PrefStores.UserStore.getString(USER_NAME_KEY);
    }

    /**
     * 保存用户id
     */
    public static void saveUserId(Long uid) {
        // Stored with putLong in UserStore; getUserId returns whatever getLong gives for this key,
        // including its default when unset.
        PrefStores.UserStore.putLong(USER_ID_KEY, uid);
    }

    /**
     * 获取用户id
     */
    public static Long getUserId() {
        return PrefStores.UserStore.getLong(USER_ID_KEY);
    }

    /**
     * 设置token
     */
    public static void setUserToken(String token) {
        PrefStores.UserStore.putString(USER_TOKEN_KEY, token);
    }

    /**
     * 获取token
     */
    public static String getUserToken() {
        return PrefStores.UserStore.getString(USER_TOKEN_KEY);
    }

    /**
     * 设置书架状态
     */
    public static void setShelfMode(String mode) {
        PrefStores.UserStore.putString(SHELF_MODE_KEY, mode);
    }

    /**
     * 获取书架状态：默认是列表模式
     */
    public static String getShelfMode() {
        // Returns "list" until another mode is saved with setShelfMode.
        return PrefStores.UserStore.getStringOrDefault(SHELF_MODE_KEY, "list");
    }

    public static void setAutoBuy(boolean isAutoBuy) {
        // The key includes the uid current at call time, so the flag changes only for the
        // logged-in account, and changing users switches to another entry.
        PrefStores.UserStore.putBoolean(UserManager.INSTANCE.getUid() + AUTO_BUY_SUFFIX, isAutoBuy);
    }

    public static boolean isAutoBuy() {
        // Reads with the same uid-based key as setAutoBuy and defaults to true, so auto-buy is on
        // for any account that has never changed it.
        return PrefStores.UserStore.getBoolean(UserManager.INSTANCE.getUid() + AUTO_BUY_SUFFIX, true);
    }

    public static void setPostMessage(boolean checked) {
        PrefStores.UserStore.putBoolean(POST_MESSAGE_KEY, checked);
    }

    public static boolean isPostMessage() {
        // Defaults to true until set otherwise.
        return PrefStores.UserStore.getBoolean(POST_MESSAGE_KEY, true);
    }

    public static void saveShujiaRecommend(List<Books.ShuJiaRecommendBook> list) {
        PrefStores.UserStore.putString(SHUJIA_RECOMMEND_KEY, new Gson().toJson(list));
    }

    /**
     * Never returns null: an empty entry, a JSON "null" or any parsing exception all end with a
     * new empty list. Errors are caught silently.
     */
    public static List<Books.ShuJiaRecommendBook> getShujiaRecommend() {
        List<Books.ShuJiaRecommendBook> books = null;
        try {
            String json = PrefStores.UserStore.getStringOrDefault(SHUJIA_RECOMMEND_KEY, "");
            if(!TextUtils.isEmpty(json)) {
                books = new Gson().fromJson(json, new TypeToken<List<Books.ShuJiaRecommendBook>>(){}.getType());
            }
        } catch (Exception ignored) { }

        if(books == null) {
            return new ArrayList<>();
        } else
            return books;
    }

    /**
     * 保存配置信息
     */
    public static void saveConfig(ConfigResp.ConfigWrapper wrapper) {
        // A null wrapper is ignored, so the previously saved config stays in place instead of
        // being overwritten.
        if(wrapper == null) {
            return;
        }

        PrefStores.UserStore.putString(CONFIG_KEY, new Gson().toJson(wrapper));
    }

    /**
     * 获取配置信息
     */
    public static ConfigResp.ConfigWrapper getConfig() {
        // Returns null when no config has been saved, so callers must check before using it.
        String json = PrefStores.UserStore.getString(CONFIG_KEY);
        if(TextUtils.isEmpty(json)) {
            return null;
        }

        return new Gson().fromJson(json, ConfigResp.ConfigWrapper.class);
    }

    /**
     * 设置阅读字体
     */
    public static void setReadFont(String font) {
        PrefStores.UserStore.putString(READ_FONT_KEY, font);
    }

    /**
     * 获取阅读字体
     */
    public static String getReadFont() {
        return PrefStores.UserStore.getString(READ_FONT_KEY);
    }
    //本地书籍使用递减的负数id
    public synchronized static int nextLocalBookId() {
        // Reads, decrements and writes back under the class lock, so two threads in this process
        // cannot get the same id. Starting from the default 0, the first call stores and returns
        // -1, the next reads -1 and returns -2, and so on.
        int id = PrefStores.UserStore.getInt(NEXT_LOCAL_BOOK_ID_KEY, 0);
        PrefStores.UserStore.putInt(NEXT_LOCAL_BOOK_ID_KEY, (id - 1));
        return id - 1;
    }
    //行间距倍数
    public static void setLineSpaceRatio(float ratio){
        PrefStores.UserStore.putFloat(LINE_SPACE_RATIO_KEY, ratio);
    }

    public static float getLineSpaceRatio() {
        // Defaults to a ratio of 0.9 when the user has never changed line spacing.
        return PrefStores.UserStore.getFloat(LINE_SPACE_RATIO_KEY, 0.9f);
    }

    /**
     * 设置朗读语速
     */
    public static void setBdSpeakSpeed(int speed) {
        PrefStores.UserStore.putInt(BD_SPEAK_SPEED_KEY, speed);
    }

    /**
     * 获取朗读语速
     */
    public static int getBdSpeakSpeed() {
        // Defaults to 5 when no speed has been saved.
        return PrefStores.UserStore.getInt(BD_SPEAK_SPEED_KEY, 5);
    }

    /**
     * 设置朗读发音人
     */
    public static void setBdSpeakVoiceName(String voiceName) {
        PrefStores.UserStore.putString(BD_SPEAK_VOICE_NAME_KEY, voiceName);
    }

    /**
     * 获取朗读发音人
     */
    public static String getBdSpeakVoiceName() {
        // Defaults to the string "0" through getStringOrDefault when no voice has been chosen.
        return PrefStores.UserStore.getStringOrDefault(BD_SPEAK_VOICE_NAME_KEY, "0");
    }

    public static void setLastReportWrongChapterTime(long time) {
        PrefStores.UserStore.putLong(LAST_REPORT_WRONG_CHAPTER_TIME_KEY, time);
    }


    public static long getLastReportWrongChapterTime() {
        // Uses getLong with no default argument, so the value before any report comes from
        // PrefStores.
        return PrefStores.UserStore.getLong(LAST_REPORT_WRONG_CHAPTER_TIME_KEY);
    }

    /**
     * 保存书籍分类
     */
    public static void saveBookCategory(NovelCategorys data) {
        // Category data goes to CacheStore, unlike the user data above it, which is kept in
        // UserStore.
        PrefStores.CacheStore.putString(BOOK_CATAGORY_KEY, new Gson().toJson(data));
    }

    /**
     * 获取书籍分类
     */
    public static NovelCategorys getBookCategory() {
        String cache = PrefStores.CacheStore.getString(BOOK_CATAGORY_KEY);
        if(TextUtils.isEmpty(cache)) {
            return null;
        }
        return new Gson().fromJson(cache, NovelCategorys.class);
    }

    /**
     * 保存榜单
     */
    public static void saveBangdan(Bangdans data) {
        PrefStores.CacheStore.putString(BANG_DAN_KEY, new Gson().toJson(data));
    }

    /**
     * Returns null when nothing has been cached.
     */
    public static Bangdans getBangdan() {
        String cache = PrefStores.CacheStore.getString(BANG_DAN_KEY);
        if(TextUtils.isEmpty(cache)) {
            return null;
        }
        return new Gson().fromJson(cache, Bangdans.class);
    }


    /**
     * 保存榜单书籍
     */
    public static void saveBangdanItem(BangdanBooks data, int sex, int index) {
        // Each sex and index pair gets its own entry, using the key built as described at
        // BANG_DAN_ITEM_KEY.
        PrefStores.CacheStore.putString(BANG_DAN_ITEM_KEY + sex + index, new Gson().toJson(data));
    }

    /**
     * 获取榜单书籍
     */
    public static BangdanBooks getBangdanItem(int sex, int index) {
        // Must be given the same sex and index as saveBangdanItem; returns null when that pair has
        // no cached data.
        String cache = PrefStores.CacheStore.getString(BANG_DAN_ITEM_KEY + sex + index);
        if(TextUtils.isEmpty(cache)) {
            return null;
        }
        return new Gson().fromJson(cache, BangdanBooks.class);
    }



    /**
     * 设置从JPush拿到的消息
     */
    public static void setJpushMsg(String msg) {
        // Kept as a raw string with no JSON step.
        PrefStores.CacheStore.putString(JPUSH_MSG_KEY, msg);
    }

    public static String getJpushMsg() {
        return PrefStores.CacheStore.getString(JPUSH_MSG_KEY);
    }


    /**
     * 设置本地书架推送时间
     */
    public static void setLocalShujiaPushTime(long time) {
        PrefStores.CacheStore.putLong(LOCAL_SHUJIA_PUSH_TIME_KEY, time);
    }

    public final static Long getLocalShujiaPushTime() {
        // Returns a boxed Long read with getLong and no explicit default, unlike getSnatchTime,
        // which passes 0L.
        return PrefStores.CacheStore.getLong(LOCAL_SHUJIA_PUSH_TIME_KEY);
    }

    /**
     * 存储用户信息
     */
    public static void saveUserInfo(UserInfoResp.UserInfo userInfo) {
        PrefStores.UserStore.putString(USERINFO_KEY, new Gson().toJson(userInfo));
    }

    /**
     * 获取用户信息
     */
    public static UserInfoResp.UserInfo getUserInfo() {
        // Returns a new empty UserInfo instead of null when nothing is stored, so callers always
        // get an object, though its fields may be unset.
        String json = PrefStores.UserStore.getString(USERINFO_KEY);
        if(TextUtils.isEmpty(json)) {
            return new UserInfoResp.UserInfo();
        }
        return new Gson().fromJson(json, UserInfoResp.UserInfo.class);
    }

    /**
     * 存储用户地址
     */
    public static void saveUserAddress(AddressListResp userAddress) {
        PrefStores.UserStore.putString(USERADDRESS_KEY, new Gson().toJson(userAddress));
    }

    /**
     * 获取用户地址
     */
    public static AddressListResp getUserAddress() {
        // Returns null when no address list has been saved.
        String s = PrefStores.UserStore.getString(USERADDRESS_KEY);
        if(TextUtils.isEmpty(s)) {
            return null;
        }
        return new Gson().fromJson(s, AddressListResp.class);
    }

    /**
     * 存储本地阅读时间
     */
    public static void saveReadTime(LocalReadTime readTime) {
        // Saved under the uid current at call time, so each account's read time is kept apart;
        // getReadTime finds it only while the same uid is current.
        PrefStores.UserStore.putString(READTIME_KEY + UserManager.INSTANCE.getUid(), new Gson().toJson(readTime));
    }

    /**
     * 获取本地阅读时间
     */
    public static LocalReadTime getReadTime() {
        // Returns null for a user who has no saved read time, including right after an account
        // switch.
        String readTime = PrefStores.UserStore.getString(READTIME_KEY + UserManager.INSTANCE.getUid());
        if(TextUtils.isEmpty(readTime)) {
            return null;
        }
        return new Gson().fromJson(readTime, LocalReadTime.class);
    }

    /**
     * 存储最后一次登录信息
     */

    public static void saveLastLogin(LastLoginInfo lastLogin) {
        // Stored under a fixed key that does not include the uid, so only one last-login record
        // exists per install.
        PrefStores.UserStore.putString(LASTLOGIN_KEY, new Gson().toJson(lastLogin));
    }

    /**
     * 获取最后一次登录信息
     */

    public static LastLoginInfo getLastLogin() {
        String s = PrefStores.UserStore.getString(LASTLOGIN_KEY);
        if(TextUtils.isEmpty(s)) {
            return null;
        }
        return new Gson().fromJson(s, LastLoginInfo.class);
    }

    /**
     * 存储周任务状态信息
     */
    public static void saveWeekTaskState(WeektaskState weekTaskState) {
        // Saved under a uid-based key, like saveReadTime, so week-task state is kept separately
        // for each account.
        PrefStores.UserStore.putString(WEEKTASKSTATE_KEY + UserManager.INSTANCE.getUid(), new Gson().toJson(weekTaskState));

    }

    /**
     * 获取周任务状态信息
     */

    public static WeektaskState getWeekTaskState() {
        // Returns null when the current uid has no saved state.
        String s = PrefStores.UserStore.getString(WEEKTASKSTATE_KEY + UserManager.INSTANCE.getUid());
        if(TextUtils.isEmpty(s)) {
            return null;
        }
        return new Gson().fromJson(s, WeektaskState.class);
    }

    /**
     * 存储任务跳转类型
     */
    public static void setTaskSkipType(int taskId, int type) {
        // Each task id gets its own key; for example, task 7 is stored as "TASK_SKIP_TYPE7".
        PrefStores.UserStore.putInt(TASK_SKIP_TYPE_KEY + taskId, type);
    }

    /**
     * 获取跳转类型
     */
    public static int getTaskSkipType(int taskId) {
        // Returns 0 for a task whose skip type was never saved.
        return PrefStores.UserStore.getInt(TASK_SKIP_TYPE_KEY + taskId, 0);
    }

    public static void dismissBookCityGuide() {
        // Only ever writes false, and nothing here writes true again, so once dismissed the guide
        // stays hidden for this store.
        PrefStores.UserStore.putBoolean(BOOK_CITY_GUIDE_KEY, false);
    }
    public static boolean shouldShowBookCityGuide() {
        // Defaults to true, so the guide is shown until dismissBookCityGuide is called.
        return PrefStores.UserStore.getBoolean(BOOK_CITY_GUIDE_KEY, true);
    }


    /**
     * xpath
     */
    public static XpathResp getXpath() {
        // Returns null both when nothing is stored and when parsing throws, because the exception
        // is swallowed.
        String xpath = PrefStores.UserStore.getString(XPATH_KEY);
        XpathResp resp = null;
        try {
            if(!TextUtils.isEmpty(xpath)) {
                resp = new Gson().fromJson(xpath, XpathResp.class);
            }
        } catch (Exception e) {
        }
        return resp;
    }

    public static boolean hasXpath() {
        // Only checks that the string is non-empty and does not parse it, so this can be true
        // while getXpath still returns null.
        String xpath = PrefStores.UserStore.getString(XPATH_KEY);
        return !TextUtils.isEmpty(xpath);
    }

    public static void saveXpath(XpathResp xpath) {
        String json = new Gson().toJson(xpath);
        PrefStores.UserStore.putString(XPATH_KEY, json);
    }


    public static void saveCacheHome(TopicResp homeNew) {
        // Uses CACHE_HOME_ORIGINAL_KEY, not CACHE_HOME_KEY, which holds the hot search pages
        // instead.
        PrefStores.CacheStore.putString(CACHE_HOME_ORIGINAL_KEY, new Gson().toJson(homeNew));
    }

    public static TopicResp getCacheHome() {
        String json = PrefStores.CacheStore.getString(CACHE_HOME_ORIGINAL_KEY);
        if(TextUtils.isEmpty(json)) {
            // Returns a new empty TopicResp instead of null when the cache is empty.
            return new TopicResp();
        }
        TopicResp cacheHome = new Gson().fromJson(json, TopicResp.class);
        return cacheHome;
    }

    public static void saveHotSearch(HotSearchResp cacheHomePage, int pageNum) {
        // Each page number gets its own entry, so caching page 2 leaves page 1 untouched.
        PrefStores.CacheStore.putString(CACHE_HOME_KEY + pageNum, new Gson().toJson(cacheHomePage));
    }

    public static HotSearchResp getHotSearch(int pageNum) {
        String json = PrefStores.CacheStore.getString(CACHE_HOME_KEY + pageNum);
        if(TextUtils.isEmpty(json)) {
            // Returns a new empty response for a page that has not been cached.
            return new HotSearchResp();
        }
        HotSearchResp cacheHomePage = new Gson().fromJson(json, HotSearchResp.class);
        return cacheHomePage;
    }

    public static void saveCateRank(CateRankResp cacheHomeCate, int cateId) {
        PrefStores.CacheStore.putString(CACHE_HOME_TYPE_KEY + cateId, new Gson().toJson(cacheHomeCate));
    }

    public static CateRankResp getCateRank(int cateId) {
        String json = PrefStores.CacheStore.getString(CACHE_HOME_TYPE_KEY + cateId);
        if(TextUtils.isEmpty(json)) {
            // Returns a new empty CateRankResp for a category with no cached data.
            return new CateRankResp();
        }
        return new Gson().fromJson(json, CateRankResp.class);
    }

    // ====================商城Mall==========================
    public static void saveMallBanner(BannerResp bannerResp, int slot) {
        // Each slot keeps its own banner entry, keyed by the prefix plus the slot number.
        PrefStores.CacheStore.putString(CACHE_MALL_BANNER_KEY + slot, new Gson().toJson(bannerResp));
    }

    public static BannerResp getMallBanner(int slot){
        String json = PrefStores.CacheStore.getString(CACHE_MALL_BANNER_KEY + slot);
        if(TextUtils.isEmpty(json)) {
            // Returns a new empty BannerResp instead of null when the slot has nothing cached.
            return new BannerResp();
        }
        return new Gson().fromJson(json, BannerResp.class);
    }

    public static void saveMallTitle(GoodsResp goodsResp){
        // Uses one fixed key, so each call replaces the previous title data.
        PrefStores.CacheStore.putString(CACHE_MALL_TITLE_KEY, new Gson().toJson(goodsResp));

    }

    public static GoodsResp getMallTitle(){
        String json = PrefStores.CacheStore.getString(CACHE_MALL_TITLE_KEY);
        if(TextUtils.isEmpty(json)) {
            // Returns a new empty GoodsResp when nothing is cached.
            return new GoodsResp();
        }
        GoodsResp goodsResp = new Gson().fromJson(json, GoodsResp.class);
        return goodsResp;
    }

    public static void saveMallList(GoodsResp goodsResp, int parent_id) {
        // Each parent_id gets its own list entry, separate from the title entry.
        PrefStores.CacheStore.putString(CACHE_MALL_LIST_KEY + parent_id, new Gson().toJson(goodsResp));

    }

    public static GoodsResp getMallList(int parent_id) {
        String json = PrefStores.CacheStore.getString(CACHE_MALL_LIST_KEY + parent_id);
        if(TextUtils.isEmpty(json)) {
            // Returns a new empty GoodsResp for a parent_id with no cached list.
            return new GoodsResp();
        }
        return new Gson().fromJson(json, GoodsResp.class);
    }

    public static void saveShujiaBooks(List<Books.Book> books){
        PrefStores.CacheStore.putString(CACHE_SHUJIA_BOOK_KEY, new Gson().toJson(books));
    }

    public static List<Books.Book> getShujiaBooks(){

        String content = PrefStores.CacheStore.getString(CACHE_SHUJIA_BOOK_KEY);
        // Returns null, not an empty list, when no shelf books are cached, so null here means
        // nothing has been cached yet.
        if(TextUtils.isEmpty(content)) {
            return null;
        }
        List<Books.Book> books = new Gson().fromJson(content, new TypeToken<List<Books.Book>>(){}.getType());
        return books;
    }

    public static void clearShujiaBooks(){
        // Deletes the key instead of writing an empty string; getShujiaBooks then returns null
        // because the isEmpty check treats a missing value as absent.
        PrefStores.CacheStore.remove(CACHE_SHUJIA_BOOK_KEY);
    }

    public static Books.Book getLastBook(){
        String content = PrefStores.CacheStore.getString(CACHE_LAST_BOOK_KEY);
        // Returns null until saveLastBook has been called.
        if(TextUtils.isEmpty(content)) {
            return null;
        }
        Books.Book book = new Gson().fromJson(content, Books.Book.class);
        return book;
    }

    public static void saveLastBook(Books.Book book){
        PrefStores.CacheStore.putString(CACHE_LAST_BOOK_KEY, new Gson().toJson(book));

    }

    public static BannerResp.BannerInfo getShujiaBanner() {
        String content = PrefStores.CacheStore.getString(CACHE_SHUJIA_BANNER_KEY);
        // Returns null when no shelf banner is cached, unlike getMallBanner, which returns an
        // empty object.
        if(TextUtils.isEmpty(content)) {
            return null;
        }
        BannerResp.BannerInfo banner = new Gson().fromJson(content, BannerResp.BannerInfo.class);
        return banner;
    }

    public static void saveShujiaBanner(BannerResp.BannerInfo banner){
        PrefStores.CacheStore.putString(CACHE_SHUJIA_BANNER_KEY, new Gson().toJson(banner));
    }

    public static void setShareImg(String path) {
        // Stores the path string as given, with no JSON step.
        PrefStores.CacheStore.putString(SHARE_IMG_KEY, path);
    }

    public static String getShareImg() {
        return PrefStores.CacheStore.getString(SHARE_IMG_KEY);
    }

    public static void saveOriHot(HotResp resp) {
        PrefStores.CacheStore.putString(CACHE_ORI_HOT_KEY, new Gson().toJson(resp));
    }

    public static HotResp getOriHot() {
        String resp = PrefStores.CacheStore.getString(CACHE_ORI_HOT_KEY);
        // Returns null when nothing is cached; the same applies to getOriTop and getOriGood below.
        if(TextUtils.isEmpty(resp)) {
            return null;
        }
        return new Gson().fromJson(resp, HotResp.class);
    }

    public static void saveOriTop(TopResp resp) {
        PrefStores.CacheStore.putString(CACHE_ORI_TOP_KEY, new Gson().toJson(resp));
    }
    public static TopResp getOriTop() {
        String resp = PrefStores.CacheStore.getString(CACHE_ORI_TOP_KEY);
        if(TextUtils.isEmpty(resp)) {
            return null;
        }
        return new Gson().fromJson(resp, TopResp.class);
    }

    public static void saveOriGood(List<TopicBean> resp) {
        PrefStores.CacheStore.putString(CACHE_ORI_GOOD_KEY, new Gson().toJson(resp));
    }
    public static List<TopicBean> getOriGood() {
        String resp = PrefStores.CacheStore.getString(CACHE_ORI_GOOD_KEY);
        if(TextUtils.isEmpty(resp)) {
            return null;
        }
        // Parses through a TypeToken because the list's element type is otherwise lost at runtime.
        return new Gson().fromJson(resp, new TypeToken<List<TopicBean>>(){}.getType());
    }
    public static void setShowSnatch(boolean b) {
        PrefStores.CacheStore.putBoolean(SHOW_SNATCH_KEY, b);
    }
    public static boolean isShowSnatch() {
        // Defaults to true until setShowSnatch(false) is called.
        return PrefStores.CacheStore.getBoolean(SHOW_SNATCH_KEY, true);
    }

    public static void setSnatchTime(long time) {
        PrefStores.CacheStore.putLong(SNATCH_TIME_KEY, time);
    }
    public static Long getSnatchTime() {
        // Passes an explicit 0L default, so the result is 0 before any snatch time has been saved.
        return PrefStores.CacheStore.getLongOrDefault(SNATCH_TIME_KEY, 0L);
    }

}
