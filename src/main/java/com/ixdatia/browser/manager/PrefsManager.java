/*
 * Static accessors that read and write app settings and cached server data as key-value pairs in
 * p1, p2 and mainCache. Flags and numbers are stored directly and read back with a default.
 * Objects are turned into JSON with a fresh Gson on write and parsed back on read, and an empty
 * stored string reads as null. Some keys are built on each call. The auto-buy, read-time and
 * week-task keys include UserManager.INSTANCE.getUid(), so they follow whichever user is current
 * at call time. The Bangdan item and task-skip keys append their int arguments. Search history is
 * a JSON list of strings kept newest first and capped at 20.
 */
package com.ixdatia.browser.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdatia.browser.bean.AddressListResp;
import com.ixdatia.browser.bean.BangdanBooks;
import com.ixdatia.browser.bean.Bangdans;
import com.ixdatia.browser.bean.Books;
import com.ixdatia.browser.bean.ConfigResp;
import com.ixdatia.browser.bean.GetJingxuanResp;
import com.ixdatia.browser.bean.HotSearchs;
import com.ixdatia.browser.bean.LastLoginInfo;
import com.ixdatia.browser.bean.LocalReadTime;
import com.ixdatia.browser.bean.NovelCategorys;
import com.ixdatia.browser.bean.UserInfoResp;
import com.ixdatia.browser.bean.WeektaskState;
import com.ixdatia.browser.bean.XpathResp;

import java.util.ArrayList;
import java.util.List;

import static com.ixdatia.browser.utils.PrefsProvider.mainCache;
import static com.ixdatia.browser.utils.PrefsProvider.p1;
import static com.ixdatia.browser.utils.PrefsProvider.p2;

/**
 * Holds only static members. The string constants are the stored key names, so renaming one leaves
 * any value already saved under the old name unread, and reads fall back to their defaults.
 */
public class PrefsManager {
    private static final String BD_SPEAK_SPEED = "BD_SPEAK_SPEED";
    private static final String BD_SPEAK_VOICE_NAME = "BD_SPEAK_VOICE_NAME";

    /**
     * Voice codes stored under BD_SPEAK_VOICE_NAME; getSpeakVoiceName returns VOLICE_WOMAN when
     * nothing has been stored.
     */
    public static final String VOLICE_MAN = "1";
    public static final String VOLICE_WOMAN = "0";
    public static final String VOLICE_GIRL = "4";

    /**
     * 纸质效果
     */
    public static final int FLIP_STYLE_PAPER = 1;
    /**
     * 仿真效果
     */
    public static final int FLIP_STYLE_EMULATION = 2;
    /**
     * 平滑滚动
     */
    public static final int FLIP_STYLE_SCROLL = 3;
    /**
     * 上下翻页
     */
    public static final int FLIP_STYLE_VERTICAL = 4;
    /**
     * 无
     */
    public static final int FLIP_STYLE_NONE = 5;

    private static final String LAST_REPORT_WRONG_CHAPTER_TIME = "LAST_REPORT_WRONG_CHAPTER_TIME";

    /**
     * 夜间阅读模式
     */
    private static final String NIGHT_MODEL = "NIGHT_MODEL";
    /**
     * 护眼
     */
    private static final String EYE_SHIELD = "EYE_SHIELD";
    /**
     * 保持屏幕常亮
     */
    private static final String KEEP_SCREEN_ON = "KEEP_SCREEN_ON";
    /**
     * 广告开关
     */
    private static final String SHOW_AD = "SHOW_AD";
    private static final String SHOW_VIDEO_AD = "SHOW_VIDEO_AD";

    /**
     * 书城分类缓存
     */
    private static final String BOOK_CATAGORY = "BOOK_CATAGORY";
    /**
     * 榜单缓存
     */
    private static final String BANG_DAN = "BANG_DAN";
    /**
     * Used only as a prefix: setBangDanItem and getBangDanItem append sex then id, so sex 1 and id
     * 23 give the key BANG_DAN_ITEM123.
     */
    private static final String BANG_DAN_ITEM = "BANG_DAN_ITEM";

    private static final String JPUSH_MSG = "JPUSH_MSG";

    /**
     * Values for BOOK_SORT_TYPE; getBookSortType returns BOOK_SORT_TYPE_READ until setBookSortType
     * has been called.
     */
    public static final int BOOK_SORT_TYPE_READ = 1;
    public static final int BOOK_SORT_TYPE_UPDATE = 2;
    private static final String BOOK_SORT_TYPE = "BOOK_SORT_TYPE";
    private static final String FLIP_STYLE = "FLIP_STYLE";
    private static final String SCREEN_ROTATION_LOCK = "SCREEN_ROTATION_LOCK";
    private static final String GUESS_DATA = "GUESS_DATA";
    private static final String SEARCH_HOT = "SEARCH_HOT";
    private static final String SEARCH_HISTORY = "SEARCH_HISTORY";


    private static final String SHUJIA_RECOMMEND = "SHUJIA_RECOMMEND";


    /**
     * 是否设置过别名和标签
     */
    private static final String VALID_JPUSH_TAG_AND_ALIAS = "VALID_JPUSH_TAG_AND_ALIAS";
    private static final String JINGXUAN = "JINGXUAN";
    private static final String NEXT_LOCAL_BOOK_ID = "NEXT_LOCAL_BOOK_ID";//本地书id，默认负数
    private static final String LAST_LOGIN_USER_NAME = "LAST_LOGIN_USER_NAME";
    private static final String CATE_SEX = "CATE_SEX";// 性别默认性别

    private static final String USER_ALIAS = "USER_ALIAS";
    private static final String USER_NAME = "USER_NAME";
    private static final String USER_ID = "USER_ID";
    private static final String USER_TOKEN = "USER_TOKEN";

    private static final String SHELF_MODE = "SHELF_MODE";//模式
    private static final String CONFIG = "CONFIG";


    private static final String LINE_SPACE_RATIO = "LINE_SPACE_RATIO";//配置阅读页文字间隔配置

    private static final String TASK_SKIP_TYPE = "TASK_SKIP_TYPE";//任务跳转

    private static final String LOCAL_SHUJIA_PUSH_TIME = "LOCAL_SHUJIA_PUSH_TIME";//最后一次书架push的时间

    private static final String USERINFO = "USERINFO";
    private static final String USERADDRESS = "USERADDRESS";
    private static final String READTIME = "READTIME";
    private static final String LASTLOGIN = "LASTLOGIN";//最后登录信息

    private static final String XPATH = "XPATH";
    /**
     * Used as a suffix after the current uid, not as a whole key, so each user keeps a separate
     * auto-buy switch.
     */
    private static final String AUTO_BUY = "_AUTO_BUY";//自动购买开关
    private static final String BOOK_CITY_GUIDE = "BOOK_CITY_GUIDE";//书城提示
    private static final String WEEKTASKSTATE = "WEEKTASKSTATE";//周任务



    public static void setJingxuan(GetJingxuanResp.Jingxuan jingxuan) {
        // Gson writes a null argument as the text null, which getJingxuan later parses back to
        // null.
        String sJingxuan = new Gson().toJson(jingxuan);
        p1.putString(JINGXUAN, sJingxuan);
    }

    /**
     * Returns null when the stored string is missing or empty. Malformed JSON is not caught here,
     * so Gson's parse exception reaches the caller.
     */
    public static GetJingxuanResp.Jingxuan getJingxuan() {
        String jingxuan = p1.getString(JINGXUAN);
        if (TextUtils.isEmpty(jingxuan)) {
            return null;
        } else {
            return new Gson().fromJson(jingxuan, GetJingxuanResp.Jingxuan.class);
        }

    }

    public static void setGuessData(String guessdata) {
        p1.putString(GUESS_DATA, guessdata);

    }

    public static String getGuessData() {
        return p1.getString(GUESS_DATA);
    }

    public static void setNightModel(boolean flag) {
        p1.putBoolean(NIGHT_MODEL, flag);
    }

    public static boolean isNightModel() {
        return p1.getBoolean(NIGHT_MODEL, false);
    }

    public static void setEyeShield(boolean flag) {
        p1.putBoolean(EYE_SHIELD, flag);
    }

    public static boolean isEyeShield() {
        return p1.getBoolean(EYE_SHIELD, false);
    }

    public static void setBookSortType(int type) {
        p1.putInt(BOOK_SORT_TYPE, type);
    }

    public static int getBookSortType() {
        return p1.getInt(BOOK_SORT_TYPE, BOOK_SORT_TYPE_READ);
    }

    public static final void setFlipStyle(int style) {
        // Any int is stored as given, so getFlipStyle returns whatever was last written, not only
        // one of the FLIP_STYLE values; with nothing stored it returns FLIP_STYLE_PAPER.
        p1.putInt(FLIP_STYLE, style);
    }

    public static final int getFlipStyle() {
        return p1.getInt(FLIP_STYLE, FLIP_STYLE_PAPER);
    }

    public static void setSearchHots(HotSearchs hotSearchs) {
        String strHotSearchs = new Gson().toJson(hotSearchs);
        p1.putString(SEARCH_HOT, strHotSearchs);
    }

    /**
     * Same pattern as getJingxuan: empty or missing means null, and bad JSON throws to the caller.
     */
    public static HotSearchs getSearchHots() {
        String hotSearchStr = p1.getString(SEARCH_HOT);
        if (TextUtils.isEmpty(hotSearchStr)) {
            return null;
        } else {
            return new Gson().fromJson(hotSearchStr, HotSearchs.class);
        }
    }

    public static void clearSearchHistory() {
        // Writing an empty string rather than an empty JSON list works because getSearchHistory
        // treats empty text as no history and returns a new empty list.
        p1.putString(SEARCH_HISTORY, "");
    }

    /**
     * Removes only the first entry equal to content. The whole list is rewritten even when nothing
     * matched.
     */
    public static void deleteSearchHistory(String content) {
        List<String> searchHistory = getSearchHistory();
        if (searchHistory.contains(content)) {
            searchHistory.remove(content);
        }
        p1.putString(SEARCH_HISTORY, new Gson().toJson(searchHistory));
    }

    /**
     * An existing equal entry is removed first so a repeated query moves to the front instead of
     * appearing twice.
     */
    public static void appendSearchHistory(String content) {
        List<String> searchHistory = getSearchHistory();
        if (searchHistory.contains(content)) {
            searchHistory.remove(content);
        }
        searchHistory.add(0, content);
        int maxHistoryCount = 20;
        // After the insert the list holds at most 21 entries, so removing index 20 drops the
        // oldest and keeps 20. For example, with 20 stored and a new query, the new one takes
        // index 0, the former last entry shifts to index 20 and is removed. This needs the stored
        // list to hold 20 or fewer, which every write in this class keeps.
        if (searchHistory.size() > maxHistoryCount) {
            searchHistory.remove(maxHistoryCount);
        }
        p1.putString(SEARCH_HISTORY, new Gson().toJson(searchHistory));
    }

    /**
     * Returns a new mutable list each call; appendSearchHistory and deleteSearchHistory edit that
     * list and then write it back as a whole.
     */
    public static List<String> getSearchHistory() {
        List<String> searchHistory;
        String searchHistoryStr = p1.getString(SEARCH_HISTORY);
        if (TextUtils.isEmpty(searchHistoryStr)) {
            searchHistory = new ArrayList<>();
        } else {
            // The anonymous TypeToken carries the element type List of String to Gson, which a
            // plain class literal cannot do.
            searchHistory = new Gson().fromJson(searchHistoryStr, new TypeToken<List<String>>() {
            }.getType());
        }
        return searchHistory;
    }

    public static void setKeepScreenOn(boolean on) {
        p1.putBoolean(KEEP_SCREEN_ON, on);
    }

    public static boolean isKeepScreenOn() {
        return p1.getBoolean(KEEP_SCREEN_ON, false);
    }

    public static void setShowAd(boolean showAd) {
        p1.putBoolean(SHOW_AD, showAd);
    }

    public static boolean isAdShown() {
        // Defaults to true, so ads count as shown until setShowAd(false) is stored; video ads
        // default the other way.
        return p1.getBoolean(SHOW_AD, true);
    }

    public static void setShowVideoAd(boolean showAd) {
        p1.putBoolean(SHOW_VIDEO_AD, showAd);
    }

    public static boolean isVideoAdShown() {
        return p1.getBoolean(SHOW_VIDEO_AD, false);
    }

    public static final void setScreenRotationLock(boolean lock) {
        p1.putBoolean(SCREEN_ROTATION_LOCK, lock);
    }

    public static final boolean isScreenRotationLock() {
        // Rotation starts locked when nothing has been stored.
        return p1.getBoolean(SCREEN_ROTATION_LOCK, true);
    }

    public static void setValidJpushTagAndAlias(boolean valid) {
        p2.putBoolean(VALID_JPUSH_TAG_AND_ALIAS, valid);
    }

    public static boolean isValidJpushTagAndAlias() {
        return p2.getBoolean(VALID_JPUSH_TAG_AND_ALIAS);
    }

    public static void setLastLoginUserName(String lastLoginUserName) {
        p2.putString(LAST_LOGIN_USER_NAME, lastLoginUserName);
    }

    public static String getLastLoginUserName() {
        return p2.getString(LAST_LOGIN_USER_NAME);
    }

    public static void setCateSex(int cateSex) {
        p2.putInt(CATE_SEX, cateSex);
    }

    public static int getCateSex() {
        // -1 marks that no choice has been made. hasSetCateSex depends on it, so calling
        // setCateSex(-1) makes it report unset again.
        return p2.getInt(CATE_SEX, -1);
    }

    public static boolean hasSetCateSex() {
        return getCateSex() != -1;
    }

    public static void setUserAlias(String userAlias) {
        p2.putString(USER_ALIAS, userAlias);
    }

    public static String getUserAlias() {
        return p2.getString(USER_ALIAS);
    }

    public static void setUserName(String name) {
        p2.putString(USER_NAME, name);
    }

    public static String getUserName() {
        return p2.getString(USER_NAME);
    }

    public static void setUid(Long uid) {
        p2.putLong(USER_ID, uid);
    }
    public static Long getUserUid() {
        return p2.getLong(USER_ID);
    }
    public static void setUserToken(String token) {
        p2.putString(USER_TOKEN, token);
    }
    public static String getUserToken() {
        return p2.getString(USER_TOKEN);
    }

    public static void setShelfMode(String mode) {
        p2.putString(SHELF_MODE, mode);
    }
    public static String getShelfMode() {
        // Defaults to the text list when no mode has been stored.
        return p2.getString(SHELF_MODE,"list");
    }

    public static void setAutoBuy(boolean autoBuy) {
        // The key is the current uid followed by _AUTO_BUY; uid 1001 gives 1001_AUTO_BUY. A user
        // who has never set it reads true from isAutoBuy.
        p2.putBoolean(UserManager.INSTANCE.getUid()+AUTO_BUY, autoBuy);
    }
    public static boolean isAutoBuy() {
        return p2.getBoolean(UserManager.INSTANCE.getUid()+AUTO_BUY, true);
    }


    public static void setPostMessage(boolean autoBuy) {
        // POST_MESSAGE is declared further down the class; as a static final constant it is usable
        // here. Reads default to true.
        p2.putBoolean(POST_MESSAGE, autoBuy);
    }
    public static boolean isPostMessage() {
        return p2.getBoolean(POST_MESSAGE, true);
    }


    public static void setShujiaRecommend(List<Books.ShuJiaRecommendBook> shujiaRecommend) {
        p2.putString(SHUJIA_RECOMMEND, new Gson().toJson(shujiaRecommend));
    }
    /**
     * Missing text, empty text and any parse exception all end as an empty list, so callers never
     * get null from here.
     */
    public static List<Books.ShuJiaRecommendBook> getShujiaRecommend() {
        List<Books.ShuJiaRecommendBook> ret =null;
        try {
            String s = p2.getString(SHUJIA_RECOMMEND,"");
            if(!TextUtils.isEmpty(s))
                ret= new Gson().fromJson(s,new TypeToken<List<Books.ShuJiaRecommendBook>>(){}.getType());
        }catch (Exception e){

        }

        return ret==null?new ArrayList<>():ret;
    }
    public static void setConfig(ConfigResp.ConfigWrapper config) {
        // A null config is ignored, so the last stored config stays in place rather than being
        // overwritten.
        if (config == null) {
            return;
        }
        p2.putString(CONFIG, new Gson().toJson(config));
    }
    public static ConfigResp.ConfigWrapper getConfig() {
        String config=p2.getString(CONFIG);
        if(TextUtils.isEmpty(config))
            return null;
        return new Gson().fromJson(config,ConfigResp.ConfigWrapper.class);
    }



    private static final String POST_MESSAGE = "POST_MESSAGE";

    private static final String READ_FONT = "READ_FONT";


    public static void setReadFont(String type) {
        p2.putString(READ_FONT, type);

    }

    public static String getReadFont() {
        return p2.getString(READ_FONT);
    }


    /**
     * Synchronized on the class so two callers cannot read the same counter and hand out the same
     * id. The counter starts at 0 and is decremented before it is saved, so calls return -1, then
     * -2, then -3, and so on.
     */
    public static synchronized int getNextLocalBookId() {
        int id =p2.getInt(NEXT_LOCAL_BOOK_ID,0);
        id--;
        p2.putInt(NEXT_LOCAL_BOOK_ID,id);
        return id;
    }


    public static void setLineSpaceRatio(float ratio) {
        p2.putFloat(LINE_SPACE_RATIO,ratio);
    }

    public static float getLineSpaceRatio() {
        // Defaults to 0.9 when no ratio has been stored.
        return p2.getFloat(LINE_SPACE_RATIO,0.9f);
    }


    public static void setSpeakSpeed(int speed) {
        p2.putInt(BD_SPEAK_SPEED,speed);
    }

    public static int getSpeakSpeed() {
        // Defaults to 5 when no speed has been stored.
        return p2.getInt(BD_SPEAK_SPEED,5);
    }


    public static void setSpeakVoiceName(String volumeName) {
        p2.putString(BD_SPEAK_VOICE_NAME,volumeName);
    }

    public static String getSpeakVoiceName() {
        return p2.getString(BD_SPEAK_VOICE_NAME,VOLICE_WOMAN);
    }
    public static void setLastReportWrongChapterTime(long timeInSeconds) {
        p2.putLong(LAST_REPORT_WRONG_CHAPTER_TIME,timeInSeconds);
    }

    public static long getLastReportWrongChapterTime() {
        return p2.getLong(LAST_REPORT_WRONG_CHAPTER_TIME);
    }

    /**
     * Kept in mainCache rather than p1 or p2, like the other Bangdan and push entries below.
     */
    public static void setBookCatagorys(NovelCategorys catagorys) {
        mainCache.putString(BOOK_CATAGORY,new Gson().toJson(catagorys));
    }

    public static NovelCategorys getBookCatagorys() {
        String catagory = mainCache.getString(BOOK_CATAGORY);
        if (TextUtils.isEmpty(catagory)) {
            return null;
        } else {
            return new Gson().fromJson(catagory,NovelCategorys.class);
        }

    }

    public static void setBangDan(Bangdans bangdans) {
        mainCache.putString(BANG_DAN,new Gson().toJson(bangdans));
    }

    public static Bangdans getBangDan() {
        String catagory = mainCache.getString(BANG_DAN);
        if (TextUtils.isEmpty(catagory)) {
            return null;
        } else {
            return new Gson().fromJson(catagory,Bangdans.class);
        }

    }

    /**
     * 榜单缓存，按性别和id分别保存
     */
    public static void setBangDanItem(BangdanBooks bangdanBooks,int sex , int id) {
        // The key must be rebuilt the same way when reading, so getBangDanItem finds this entry
        // only with the same sex and id values.
        mainCache.putString(BANG_DAN_ITEM+sex+id,new Gson().toJson(bangdanBooks));

    }

    /**
     * 榜单缓存
     * @param sex 性别
     * @param id item--id
     */
    public static BangdanBooks getBangDanItem(int sex , int id) {
        // Returns null when nothing was saved for this sex and id pair.
        String bangdan__item = mainCache.getString(BANG_DAN_ITEM+sex+id);
        if (TextUtils.isEmpty(bangdan__item)) {
            return null;
        } else {
            return new Gson().fromJson(bangdan__item,BangdanBooks.class);
        }

    }

    public static void setPushMsg(String msg) {
        // The message text is stored as given, without JSON conversion.
        mainCache.putString(JPUSH_MSG,msg);
    }

    public static String getPushMsg() {
        return mainCache.getString(JPUSH_MSG);
    }





    public static void setLocalShujiaPushTime(long lastPushTime) {
        mainCache.putLong(LOCAL_SHUJIA_PUSH_TIME,lastPushTime);
    }
    public static final Long getLocalShujiaPushTime(){
        return mainCache.getLong(LOCAL_SHUJIA_PUSH_TIME);
    }

    /**
     * Stored in p2 under one fixed key, so a later call replaces the earlier user's info.
     */
    public static void setUserInfo(UserInfoResp.UserInfo mLoginResp) {
        p2.putString(USERINFO,new Gson().toJson(mLoginResp));
    }

    public static UserInfoResp.UserInfo getUserInfo() {
        String s = p2.getString(USERINFO);
        if(TextUtils.isEmpty(s)){
            return null;
        }else {
            return new Gson().fromJson(s,UserInfoResp.UserInfo.class);
        }
    }
    public static void setAddress(AddressListResp addressResp) {
        p2.putString(USERADDRESS,new Gson().toJson(addressResp));
    }
    public static AddressListResp getAddress() {
        String s = p2.getString(USERADDRESS);
        if(TextUtils.isEmpty(s)){
            return null;
        }else {
            return new Gson().fromJson(s,AddressListResp.class);
        }
    }
    public static void setReadtime(LocalReadTime mLocalReadTime) {
        // The key is READTIME followed by the current uid, e.g. READTIME1001. After a user switch,
        // getReadtime reads a different entry and returns null until that user saves.
        p2.putString(READTIME+UserManager.INSTANCE.getUid(),new Gson().toJson(mLocalReadTime));
    }
    public static LocalReadTime getReadtime() {
        String s = p2.getString(READTIME+UserManager.INSTANCE.getUid());
        if(TextUtils.isEmpty(s)){
            return null;
        }else {
            return new Gson().fromJson(s,LocalReadTime.class);
        }
    }
    public static void setLastLogin(LastLoginInfo mLastLoginInfo) {
        p2.putString(LASTLOGIN,new Gson().toJson(mLastLoginInfo));
    }

    public static LastLoginInfo getLastLoginInfo() {
        String s = p2.getString(LASTLOGIN);
        if(TextUtils.isEmpty(s)){
            return null;
        }else {
            return new Gson().fromJson(s,LastLoginInfo.class);
        }
    }


    public static void setWeektaskState(WeektaskState mWeektaskState) {
        // Keyed per user in the same way as setReadtime, with WEEKTASKSTATE followed by the uid.
        p2.putString(WEEKTASKSTATE+UserManager.INSTANCE.getUid(),new Gson().toJson(mWeektaskState));
    }

    public static WeektaskState getWeektaskState() {
        String s = p2.getString(WEEKTASKSTATE+UserManager.INSTANCE.getUid());
        if(TextUtils.isEmpty(s)){
            return null;
        }else {
            return new Gson().fromJson(s,WeektaskState.class);
        }
    }



    public static void setTaskSkipType(int type ,int isskip) {
        // The key appends the type number, so type 3 is stored under TASK_SKIP_TYPE3 and each type
        // is tracked separately.
        p2.putInt(TASK_SKIP_TYPE+type,isskip);
    }

    //默认没有跳转过
    public static int getTaskSkipType(int type) {
        return p2.getInt(TASK_SKIP_TYPE+type,0);
    }


    /**
     * The guide flag reads true until this is called. After that it stays false, since nothing in
     * this class sets it back.
     */
    public static void bookCityGuideShowFinished(){
        p2.putBoolean(BOOK_CITY_GUIDE,false);
    }
    public static boolean getBookCityGuideShow() {
        return p2.getBoolean(BOOK_CITY_GUIDE,true);
    }


    /**
     * Unlike most getters here, a parse exception is swallowed, so both missing and malformed data
     * return null.
     */
    public static XpathResp getXpath() {
        XpathResp data = null;
        String xpath = p2.getString(XPATH);
        try {
            if (!TextUtils.isEmpty(xpath))
                data = new Gson().fromJson(xpath, XpathResp.class);
        } catch (Exception e) {

        }
        return data;
    }


    /**
     * Checks only that some text is stored. It can be true while getXpath returns null if that
     * text fails to parse or is the JSON null.
     */
    public static boolean ifXpathExist() {
        return !TextUtils.isEmpty(p2.getString(XPATH));
    }

    public static void setXpath(XpathResp xpathResp) {
        // A null argument is saved as the text null, which ifXpathExist counts as present while
        // getXpath parses it to null.
        String value = new Gson().toJson(xpathResp);
        p2.putString(XPATH,value);
    }



}
