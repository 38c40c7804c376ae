/*
 * Fans out the platform's activity lifecycle callbacks. An instance registered with the
 * Application receives each callback and passes it on, in registration order, to every observer in
 * its list. The list is copy-on-write, so registerObserver may run during a dispatch; an observer
 * added then first hears the next callback.
 */
package com.zalletec.ad.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 注册到 Application，把每个页面生命周期回调转发给已注册的观察者
 */
public class ActivityLifecycleSubject implements Application.ActivityLifecycleCallbacks {
    /**
     * Each loop iterates over a snapshot of the array, so an add during the loop neither throws
     * nor changes that loop.
     */
    private final List<ActivityLifecycleObserver> observers = new CopyOnWriteArrayList<>();

    public void registerObserver(ActivityLifecycleObserver observer) {
        // Null and an observer already listed (by equals) are ignored, so no observer is called
        // twice per callback.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Observers are called on the caller's thread. An exception from one propagates and skips
        // the observers after it.
        for (ActivityLifecycleObserver observer : observers) {
            observer.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityLifecycleObserver observer : observers) {
            observer.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityLifecycleObserver observer : observers) {
            observer.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleObserver observer : observers) {
            observer.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityLifecycleObserver observer : observers) {
            observer.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityLifecycleObserver observer : observers) {
            observer.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityLifecycleObserver observer : observers) {
            observer.onActivityDestroyed(activity);
        }
    }
}
