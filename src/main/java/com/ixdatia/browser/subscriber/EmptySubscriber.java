/*
 * ResultSubscriber whose callbacks all do nothing, for subscribing when neither the result nor the
 * outcome is needed.
 */
package com.ixdatia.browser.subscriber;

public class EmptySubscriber<T> extends ResultSubscriber<T> {
    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onFailure(String message) {

    }

    @Override
    public void onFinish(boolean isSuccessful, T result, Throwable throwable) {

    }
}
