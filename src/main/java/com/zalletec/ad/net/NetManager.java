/*
 * loadAd ignores limit and only posts onAdFailed to Zalletec.handler.
 */
package com.zalletec.ad.net;

import com.zalletec.ad.Zalletec;
import com.zalletec.ad.model.ZalletecAd;

import java.util.List;

/**
 * 广告请求。本构建没有广告服务地址，每次请求都在主线程回调无广告
 */
public class NetManager {

    public interface LoadAdCallback {
        void onAdLoaded(List<ZalletecAd> ads);

        void onAdFailed(String message);
    }

    public static void loadAd(int limit, final LoadAdCallback callback) {
        Zalletec.handler.post(new Runnable() {
            @Override
            public void run() {
                // A null callback throws here, on the handler's thread, not inside loadAd.
                callback.onAdFailed("no ad");
            }
        });
    }
}
