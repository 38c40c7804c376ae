// Stand-in for the IAppPay payment SDK (com.iapppay): no payment can be made; every payment fails unpaid.
package com.iapppay.sdk.main;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
    private static final int PAY_ERROR = 3;

    public static void startPay(Activity activity, String params, IPayResultCallback callback) {
        callback.onPayResult(PAY_ERROR, null, "payment service not available");
    }
}
