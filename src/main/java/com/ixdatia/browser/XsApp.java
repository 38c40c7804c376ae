/*
 * Application class that stores itself as a static instance. Only in the main process, and outside
 * LeakCanary's analyzer process, it sets up analytics, crash reporting, push, image loading and
 * ads, logging how long each step took. It also holds state shared across the process: the shelf
 * book list, the cached Xpath list, the ad list refreshed by a five-minute heartbeat, and a lazily
 * read channel. Analytics helpers report every event and page to both MobclickAgent and TCAgent.
 * Night mode changes are saved to AppPrefs and broadcast as a NightModelEvent.
 */
package com.ixdatia.browser;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.Utils;
import com.ixdatia.browser.api.BookApi;
import com.ixdatia.browser.bean.AdInfoResp;
import com.ixdatia.browser.bean.Books;
import com.ixdatia.browser.bean.Xpath;
import com.ixdatia.browser.bean.XpathResp;
import com.ixdatia.browser.bean.support.AdBeanRefreshEvent;
import com.ixdatia.browser.bean.support.NightModelEvent;
import com.ixdatia.browser.manager.AdManager;
import com.ixdatia.browser.manager.AppPrefs;
import com.ixdatia.browser.manager.UmengManager;
import com.ixdatia.browser.service.InitializeService;
import com.ixdatia.browser.subscriber.EmptySubscriber;
import com.ixdatia.browser.utils.AdLogger;
import com.ixdatia.browser.utils.ResponseChecker;
import com.ixdatia.browser.utils.imgloader.ImgLoader;
import com.llew.huawei.verifier.LoadedApkHuaWei;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.Bugly;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class XsApp extends Application {
    /**
     * Set first in onCreate, so any code that runs during the rest of startup can use getInstance;
     * it is null before then.
     */
    private static XsApp instance;
    /**
     * Null until the first successful heartbeat. After that, each new response is compared with it
     * to find ads whose status changed.
     */
    public List<AdInfoResp.AdBean> adList;
    private List<Xpath> xpaths;

    public static XsApp getInstance() {
        return instance;
    }

    private long startTime;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Taken in the earliest app callback, so the splash timing covers everything from here on.
        // MultiDex.install has to run here, before classes from secondary dex files are loaded.
        startTime = System.currentTimeMillis();
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();

        // The LeakCanary analysis process returns before any SDK setup.
        if (LeakCanary.isInAnalyzerProcess(this))
            return;

        // If getCurrentProcessName finds no match it returns null, equals gives false, and all SDK
        // setup is skipped along with the other non-main processes.
        boolean isMainProcess = getPackageName().equals(getCurrentProcessName());

        if (isMainProcess) {
            UmengManager.INSTANCE.initOnAppCreate(isMainProcess);
            initSdks();
        }
    }

    /**
     * Lifecycle callbacks are registered first so every screen gets page tracking. Each logStep
     * prints the milliseconds since the previous mark; marks at 1000 and 1035 log 35. The Huawei
     * hook has no log of its own, so its time is counted in the ad step's figure.
     */
    private void initSdks() {
        markStepStart();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        logStep("注册生命周期");

        TCAgent.init(this);
        logStep("TD统计");

        InitializeService.start(this);
        logStep("InitializeService");

        ImgLoader.INSTANCE.init(this);
        logStep("ImgLoader");

        Utils.init(this);
        logStep("Utilscode");

        // Bugly
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        logStep("Bugly");

        JPushInterface.init(this);
        //设置默认的渠道信息
        JPushInterface.setChannel(this, BookApi.getChannel());
        logStep("极光推送");

        // 华为
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            LoadedApkHuaWei.hookHuaWeiVerifier(this);
        }

        // 广告初始化
        AdManager.INSTANCE.initSdk(this);
        logStep("丑鱼广告、洛米广告");

        // Starts last, once the ad SDK above is initialized.
        startHeartbeat();
    }

    /**
     * Looks for this pid among the running processes and returns null when it is not listed.
     */
    private String getCurrentProcessName() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    /**
     * Start of the step currently being timed; markStepStart resets it after each log.
     */
    private long lastTick;

    private void logStep(String name) {
        AdLogger.d("耗时--" + name + " = " + (System.currentTimeMillis() - lastTick));
        markStepStart();
    }

    private void markStepStart() {
        lastTick = System.currentTimeMillis();
    }

    /** Told, each time the splash is on screen, how long it took since the process started. */
    public interface AppInitListener {
        void onAppInit(long startMillis);
    }

    private AppInitListener appInitListener;

    public void setAppInitListener(AppInitListener listener) {
        appInitListener = listener;
    }

    /**
     * For every activity, named by its simple class name, TCAgent page start and end follow
     * started and stopped, and MobclickAgent resume and pause follow resumed and paused.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            AdLogger.d("------->>> Lifecycle " + activity.getClass().getSimpleName() + " is onActivityCreated");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            TCAgent.onPageStart(activity, activity.getClass().getSimpleName());
            AdLogger.d("------->>> Lifecycle " + activity.getClass().getSimpleName() + " is onActivityStarted");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Matches by simple class name only. The elapsed time since attachBaseContext is
            // logged and passed to the listener on every resume of the splash; a start at 1000 ms
            // and a resume at 2800 ms report 1800.
            if (activity.getClass().getSimpleName().equals("SplashActivity")) {
                long l = System.currentTimeMillis();
                AdLogger.d("耗时--SplashActivity = " + (l - startTime));
                if (appInitListener != null) appInitListener.onAppInit(l - startTime);
            }

            MobclickAgent.onResume(activity);
            AdLogger.d("------->>> Lifecycle " + activity.getClass().getSimpleName() + " is onActivityResumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            MobclickAgent.onPause(activity);
            AdLogger.d("------->>> Lifecycle " + activity.getClass().getSimpleName() + " is onActivityPaused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            TCAgent.onPageEnd(activity, activity.getClass().getSimpleName());
            AdLogger.d("------->>> Lifecycle " + activity.getClass().getSimpleName() + " is onActivityStopped");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            AdLogger.d("------->>> Lifecycle " + activity.getClass().getSimpleName() + " is onActivityDestroyed");
        }
    };

    // 获取App名称
    public String getAppName() {
        // Falls back to this literal when the package lookup fails.
        String value = "小说";
        try {
            PackageManager pkgMgr = getApplicationContext().getPackageManager();
            ApplicationInfo info = pkgMgr.getApplicationInfo(getPackageName(), 0);
            value = (String) pkgMgr.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return value;
    }

    // 获取版本号
    public int getVersionCode() {
        // Stays -1 when the package lookup fails.
        int versionCode = -1;
        PackageManager pkgMgr = getPackageManager();
        try {
            PackageInfo info = pkgMgr.getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public String getVersionName() {
        String value = "1.0";
        PackageManager pkgMgr = getPackageManager();
        try {
            PackageInfo info = pkgMgr.getPackageInfo(getPackageName(), 0);
            value = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    private String channel = "";

    /**
     * The value is cached only once it is non-empty: it comes from the MTA_CHANNEL meta-data, or a
     * fixed fallback when the package lookup fails. If the meta-data key is absent, getString
     * returns null, so the next call reads the meta-data again.
     */
    public String getChannel() {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        try {
            ApplicationInfo ai = getInstance().getPackageManager()
                    .getApplicationInfo(getInstance().getPackageName(), PackageManager.GET_META_DATA);
            channel = ai.metaData.getString("MTA_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            channel = "guan";
        }
        return channel;
    }

    /**
     * Same as setNightMode.
     */
    public static void updateNightModel(boolean nightModel) {
        setNightMode(nightModel);
    }

    public static void setNightMode(boolean nightModel) {
        AppPrefs.setNightMode(nightModel);
        // The event carries the value read back from AppPrefs after saving, not the argument.
        // BaseActivity subscribers then read the flag again themselves.
        EventBus.getDefault().post(new NightModelEvent(AppPrefs.isNightMode()));
    }

    public void trackEvent(String eventId) {
        // Sends an empty label; trackEventWithValue sends the given value to the same two
        // services.
        MobclickAgent.onEvent(getInstance(), eventId, "");

        TCAgent.onEvent(getInstance(), eventId, "");
    }

    public void trackEventWithValue(String eventId, String value) {
        MobclickAgent.onEvent(getInstance(), eventId, value);

        TCAgent.onEvent(getInstance(), eventId, value);
    }

    public void statisticsClick(String eventId, String value) {
        trackEventWithValue(eventId, value);
    }

    /**
     * True starts the page and false ends it, in both services. Callers must pair the two calls
     * with the same eventId.
     */
    public void trackPage(String eventId, boolean onResume) {
        if (onResume) {
            MobclickAgent.onPageStart(eventId);

            TCAgent.onPageStart(getInstance(), eventId);
        } else {
            MobclickAgent.onPageEnd(eventId);

            TCAgent.onPageEnd(getInstance(), eventId);
        }
    }

    /**
     * Shared shelf list. JPushReceiver changes its entries in place, while setBookList replaces
     * the reference, so a list obtained earlier from getBookList is no longer the live one.
     */
    private List<Books.Book> bookList = new ArrayList<>();

    public List<Books.Book> getBookList() {
        return bookList;
    }

    public void setBookList(List<Books.Book> bookList) {
        this.bookList = bookList;
    }

    /**
     * Loaded lazily from AppPrefs. It stays null when nothing is saved, and the next call tries
     * again.
     */
    public List<Xpath> getXpathList() {
        if (xpaths == null) {
            XpathResp resp = AppPrefs.getXpath();
            if (resp != null) {
                setXpathList(resp.getResult());
            }
        }
        return xpaths;
    }

    public void setXpathList(List<Xpath> xpaths) {
        this.xpaths = xpaths;
    }

    public boolean started = false;
    /**
     * The timer keeps firing, but each tick returns at once while this is false. It starts false,
     * so no ad request is made until something sets it.
     */
    public boolean heartbeating = false;

    /**
     * The Timer thread runs the first tick immediately and then one every 300000 ms (5 × 60 ×
     * 1000).
     */
    private void startHeartbeat() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!heartbeating) return;

                // 每间隔5分钟请求一次
                AdLogger.e("=========>>> 心跳 ");
                BookApi.getInstance()
                        .getAdInfo()
                        .subscribe(new EmptySubscriber<AdInfoResp>() {
                            @Override
                            public void onSuccess(AdInfoResp resp) {
                                super.onSuccess(resp);

                                if (ResponseChecker.INSTANCE.isSuccess(resp.code)) {
                                    // Statuses are compared index by index over the old list, and
                                    // only positions present in both lists are compared; new
                                    // entries past the old length are not posted. Old statuses
                                    // [1,0] and new [1,1,0] post only the second bean. adList is
                                    // replaced before posting, so subscribers see the new list.
                                    if (null != adList) {
                                        // 去全新的AD
                                        List<AdInfoResp.AdBean> newList = resp.getResult();
                                        // 检查对比 adList 和 newList ，若是有哪些发生变化,
                                        List<AdInfoResp.AdBean> updates = new ArrayList<>();
                                        for (int i = 0; i < adList.size(); i++) {
                                            if (null == newList)
                                                continue;

                                            if (newList.size() > i) {
                                                if (adList.get(i).getStatus() != newList.get(i).getStatus()) {
                                                    updates.add(newList.get(i));
                                                }
                                            }
                                        }


                                        adList = newList;
                                        for (AdInfoResp.AdBean bean : updates) {
                                            EventBus.getDefault().post(new AdBeanRefreshEvent(bean));
                                        }
                                    } else {
                                        // On the first successful response, every bean is posted
                                        // so all ad slots refresh.
                                        adList = resp.getResult();
                                        // 首次获取，通知刷新所有广告项
                                        if (null != adList) {
                                            for (AdInfoResp.AdBean bean : adList) {
                                                EventBus.getDefault().post(new AdBeanRefreshEvent(bean));
                                            }
                                        }

                                    }
                                }
                            }
                        });
            }
        }, 0, 5 * 60 * 1000);
    }

    /**
     * sign_count below copies this value once, at class initialization, so changing pageSize later
     * leaves sign_count unchanged.
     */
    public static int pageSize = 50;
    /** Book tickets one sign-in (or repair sign) earns: CalendarSignActivity adds pageSize after a sign. */
    public static int sign_count = pageSize;
}
