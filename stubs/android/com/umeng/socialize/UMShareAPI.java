// Stand-in for the Umeng share/sign-in SDK (com.umeng.socialize): no platform app is reachable, so every sign-in fails.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(platform, 0, new UnsupportedOperationException("无法连接" + platform + "，登录失败"));
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        // No sign-in ever succeeds here, so no authorisation is kept and there is nothing to drop.
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
