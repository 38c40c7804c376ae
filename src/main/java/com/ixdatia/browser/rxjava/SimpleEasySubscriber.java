package com.ixdatia.browser.rxjava;

import com.ixdatia.browser.subscriber.ResultSubscriber;

/**
 * A ResultSubscriber whose callbacks are all optional: onSuccess on completion with the latest
 * value, onFail with the error message, and onFinish after either.
 */
public class SimpleEasySubscriber<T> extends ResultSubscriber<T> {

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onFailure(String message) {
        onFail(message);
    }

    public void onFail(String errInfo) {
    }

    @Override
    public void onFinish(boolean isSuccessful, T result, Throwable throwable) {
    }
}
