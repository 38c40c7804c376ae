/*
 * Holds SDK-wide state in static fields: credentials, device, screen, carrier, network and
 * location values, all gathered once by initOnApplicationCreate from the given Application. That
 * method must run first, because getActivityLifecycleSubject and registerifecycle go through
 * checkState, which throws IllegalStateException until the init flag is set at the very end of
 * initialization. Initialization also registers an ActivityLifecycleSubject as the application's
 * activity lifecycle callbacks, so observers added later receive activity events. loadNativeAd
 * passes its arguments straight to NetManager.loadAd.
 */
package com.zalletec.ad;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zalletec.ad.cache.ImageCacheManager;
import com.zalletec.ad.lifecycle.ActivityLifecycleObserver;
import com.zalletec.ad.lifecycle.ActivityLifecycleSubject;
import com.zalletec.ad.net.NetManager;
import com.zalletec.ad.util.DeviceUtils;
import com.zalletec.ad.util.LocationUtils;
import com.zalletec.ad.util.NetUtils;

/**
 * Zalletec SDK 入口类
 */
public class Zalletec {
    /**
     * Set only as the last step of initialization, so an exception partway through leaves it false
     * and checkState keeps rejecting calls.
     */
    private static boolean inited;
    private static ActivityLifecycleSubject activityLifecycleSubject;

    public static Application application;

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    public static int os = 1;//1-安卓
    public static String osver = Build.VERSION.RELEASE;
    public static String brand = Build.BRAND;
    public static String model = Build.MODEL;
    public static int sh;//屏幕高度
    public static int sw;//屏幕宽度
    public static int carrier;//运营商
    public static int conntype;//网络类型

    public static String pkgname;
    /**
     * Stays "0" until initialization replaces it with the value from DeviceUtils.getUniqueId.
     */
    public static String deviceId = "0";
    /**
     * Both coordinates stay 0 when no location is available during initialization.
     */
    public static double lo;//当前所在区域经度
    public static double la;  //当前所在区域纬度

    public static String appKey = "";
    public static String appSecret = "";

    public static boolean DEBUG = false;


    /**
     * Rejects a null application or an empty key or secret before any state is touched; a second
     * call replaces the subject and registers another callbacks instance on the application.
     */
    public static synchronized void initOnApplicationCreate(Application app, boolean debug, String appKey, String secretKey) {
        if (app == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("Zalletec.initOnApplicationCreate 参数不能为空");
        }
        application = app;
        Zalletec.appKey = appKey;
        Zalletec.appSecret = secretKey;
        Zalletec.DEBUG = debug;

        pkgname = application.getPackageName();

        activityLifecycleSubject = new ActivityLifecycleSubject();
        app.registerActivityLifecycleCallbacks(activityLifecycleSubject);

        //初始化获取deviceId
        deviceId = DeviceUtils.getUniqueId(application);

        inithw();

        // The location is read once here and is not refreshed later.
        Location location = LocationUtils.getInstance(application).showLocation();
        if (location != null) {
            lo = location.getLongitude();
            la = location.getLatitude();
        }

        carrier = NetUtils.getOperatorName(application);
        conntype = NetUtils.getNetworkState(application);

        ImageCacheManager.init(app);
        Zalletec.inited = true;
    }


    public static ActivityLifecycleSubject getActivityLifecycleSubject() {
        checkState();
        return activityLifecycleSubject;
    }

    /**
     * 向SDK注册声明周期观察者
     */
    public static void registerifecycle(ActivityLifecycleObserver observer) {
        getActivityLifecycleSubject().registerObserver(observer);
    }

    /**
     * Any caller that needs initialized state calls this first; loadNativeAd does not call it.
     */
    public static void checkState() {
        if (!inited) {
            throw new IllegalStateException("Zalletec ad can not be used before inited.");
        }
    }

    /**
     * Screen size in pixels is captured once at initialization, so a later rotation does not
     * change sh and sw.
     */
    private static void inithw() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        sh = dm.heightPixels;
        sw = dm.widthPixels;
    }

    /**
     * 加载广告
     */
    public static void loadNativeAd(int limit, NetManager.LoadAdCallback callback) {
        NetManager.loadAd(limit, callback);
    }

}
