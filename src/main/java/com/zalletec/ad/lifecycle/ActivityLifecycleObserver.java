package com.zalletec.ad.lifecycle;

import android.app.Application;

/**
 * SDK 内的页面生命周期观察者，由 {@link ActivityLifecycleSubject} 分发回调
 */
public interface ActivityLifecycleObserver extends Application.ActivityLifecycleCallbacks {
}
