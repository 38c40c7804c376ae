// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): every load reports an error, so no ad is shown.
package com.bytedance.sdk.openadsdk;

public class TTAdNative {
    private static final int NO_AD = 20001;

    public void loadBannerAd(AdSlot adSlot, BannerAdListener listener) {
        listener.onError(NO_AD, "no ad");
    }

    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeoutMillis) {
        listener.onError(NO_AD, "no ad");
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
