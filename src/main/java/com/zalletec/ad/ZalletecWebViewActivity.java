/*
 * Shows a URL in a WebView whose title bar follows the page title and whose back control is
 * handled here. invoke is the entry point: it first offers the URL to WebRouteUtil.route and
 * starts this activity with the URL as an extra only when routing declines. Links followed inside
 * the page pass through the same routing check in RouteWebViewClient. Back, from either the key or
 * the image, first reloads the original URL and swaps the icon to close; the second back finishes
 * the activity.
 */
package com.zalletec.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletec.ad.util.StatusBarUtil;
import com.zalletec.ad.util.WebRouteUtil;

public class ZalletecWebViewActivity extends Activity {
    private WebView mWebView;
    private TextView mTitleView;
    private ImageView mBackView;

    private String originUrl;

    private static final String PARAMS_URL = "PARAMS_URL";
    /**
     * Shared by the back key and the back image, so presses from either source add up.
     */
    private int backCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        originUrl = getIntent().getStringExtra(PARAMS_URL);

        // Failures in status bar styling are swallowed so the page still opens.
        try {
            StatusBarUtil.setStatusBarLightMode(this, Color.WHITE);
        } catch (Exception e) {

        }


        // Must come before initView, because findViewById looks up views in this layout.
        setContentView(R.layout.activity_zalletec_webview);

        initView();

        mWebView.loadUrl(originUrl);
    }

    private void initView() {
        mWebView = findViewById(R.id.mWebView);
        initWebView(mWebView);
        mTitleView = findViewById(R.id.mTitleView);
        mBackView = findViewById(R.id.mBackImageView);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never steps through web history: after visiting three pages, the first press
        // returns to originUrl, not to the previous page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    private void initWebView(WebView mWebView) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new RouteWebViewClient());
        mWebView.setWebChromeClient(new TitleChromeClient());
    }

    // 第一次返回时重新加载原始页面，第二次返回时关闭
    private void handleBack() {
        // Example: the first press makes backCount 1 and reloads originUrl; the second makes it 2
        // and finishes.
        backCount++;
        if (backCount == 1) {
            mBackView.setImageResource(R.drawable.close);
            mWebView.loadUrl(originUrl);
        } else {
            finish();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity. Any exception
     * from routing or from starting the activity is dropped, so a failed open makes no sound.
     */
    public static void invoke(Context context, String url) {
        try {
            boolean routed = WebRouteUtil.route(context, url);
            if (!routed) {
                context.startActivity(new Intent(context, ZalletecWebViewActivity.class).putExtra(PARAMS_URL, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {

        }
    }

    class RouteWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading a URL that routing already handled;
            // otherwise default handling loads it.
            boolean routed = WebRouteUtil.route(ZalletecWebViewActivity.this, url);
            if (routed) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
            // Cancelling stops the load of any page whose certificate reports an error instead of
            // proceeding.
            handler.cancel();
        }
    }

    class TitleChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            mTitleView.setText(title);
        }
    }
}
