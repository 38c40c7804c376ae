// Stand-in for the IAppPay payment SDK (com.iapppay): the payment result callback.
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {

    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
