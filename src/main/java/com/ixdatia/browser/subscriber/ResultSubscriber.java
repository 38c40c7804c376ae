/*
 * Rx subscriber that remembers the latest value, then reports completion or error through
 * onSuccess or onFailure, each followed by onFinish.
 */
package com.ixdatia.browser.subscriber;

import rx.Subscriber;

public abstract class ResultSubscriber<T> extends Subscriber<T> {

    protected T result = null;

    @Override
    public void onNext(T t) {
        // Each value overwrites the last, so only the final one reaches onSuccess, or null if
        // nothing was emitted.
        result = t;
    }

    @Override
    public void onCompleted() {
        // Errors thrown by the callback are printed so that onFinish still runs.
        try {
            onSuccess(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        onFinish(true, result, null);
    }

    @Override
    public void onError(Throwable throwable) {
        try {
            onFailure(throwable.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        onFinish(false, null, throwable);
    }

    @Override
    public abstract void onStart();

    public abstract void onSuccess(T t);

    public abstract void onFailure(String message);

    public abstract void onFinish(boolean isSuccessful, T result, Throwable throwable);
}
