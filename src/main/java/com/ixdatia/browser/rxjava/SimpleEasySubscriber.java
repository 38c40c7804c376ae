package com.ixdatia.browser.rxjava;

import rx.Subscriber;

/**
 * Every callback is optional: onSuccess on completion with the latest value, onFail with the
 * error message, and onFinish after either.
 */
public class SimpleEasySubscriber<T> extends Subscriber<T> {

    protected T result = null;

    @Override
    public void onNext(T t) {
        result = t;
    }

    @Override
    public void onCompleted() {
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
            onFail(throwable == null ? null : throwable.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        onFinish(false, null, throwable);
    }

    public void onSuccess(T t) {
    }

    public void onFail(String errInfo) {
    }

    public void onFinish(boolean isSuccessful, T result, Throwable throwable) {
    }
}
