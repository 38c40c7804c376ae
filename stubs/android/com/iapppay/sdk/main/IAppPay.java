// Stand-in for the IAppPay payment SDK (com.iapppay): no payment can be made; every payment fails unpaid.
// Only a test may set `payer` (the payment service as the test plays it); nothing in the app sets it.
package com.iapppay.sdk.main;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
    private static final int PAY_ERROR = 3;

    /** Set by tests alone: given the pay parameters, it answers the payment's result code. */
    public interface Payer {
        int pay(String params);
    }

    public static Payer payer;

    public static void startPay(Activity activity, String params, IPayResultCallback callback) {
        int code = payer == null ? PAY_ERROR : payer.pay(params);
        callback.onPayResult(code, null, code == PAY_ERROR ? "payment service not available" : "paid");
    }
}
