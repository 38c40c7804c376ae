/*
 * Plain data holder for one ad: its landing address and the tracking addresses for an impression
 * and a click. The upload methods send a GET to each address on a new background thread and ignore
 * the reply.
 */
package com.zalletec.ad.model;

import android.content.Context;

import com.zalletec.ad.ZalletecWebViewActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 一条原生广告：落地页地址和曝光、点击上报地址
 */
public class ZalletecAd {
    public String landingUrl;
    public List<String> showUrls = new ArrayList<>();
    public List<String> clickUrls = new ArrayList<>();

    /**
     * 曝光上报
     */
    public void uploadShowEvent() {
        upload(showUrls);
    }

    /**
     * 点击上报
     */
    public void uploadClickEvent() {
        upload(clickUrls);
    }

    /**
     * 打开落地页（apk 地址和外部链接由 WebRouteUtil 处理）
     */
    public void openLandingPage(Context context) {
        ZalletecWebViewActivity.invoke(context, landingUrl);
    }

    private static void upload(List<String> urls) {
        // The lists are copied first, so later changes to the public lists don't affect the
        // thread's loop.
        final List<String> targets = new ArrayList<>(urls);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : targets) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        // getResponseCode is what sends the request; its value is unused. A
                        // failing address is logged and the loop goes on to the next one.
                        connection.getResponseCode();
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
