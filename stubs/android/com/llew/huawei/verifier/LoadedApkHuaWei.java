// Stand-in for com.llew.huawei.verifier LoadedApkHuaWei: the receiver-limit workaround only matters on Huawei devices, so nothing is hooked here.
package com.llew.huawei.verifier;

import android.app.Application;

public final class LoadedApkHuaWei {

    private LoadedApkHuaWei() {
    }

    public static void hookHuaWeiVerifier(Application application) {
    }
}
