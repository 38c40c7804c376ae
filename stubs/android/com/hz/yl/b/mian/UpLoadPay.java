// Stand-in for the Luomi ad SDK (com.hz.yl.b): show/click reporting, which records nothing.
package com.hz.yl.b.mian;

import android.content.Context;

import com.hz.yl.b.HhInfo;

public class UpLoadPay {
    private static final UpLoadPay INSTANCE = new UpLoadPay();

    public static UpLoadPay getInstance() {
        return INSTANCE;
    }

    public void upLoadNativeShow(Context context, HhInfo info) {
    }

    public void upLoadNativeClick(Context context, HhInfo info) {
    }
}
