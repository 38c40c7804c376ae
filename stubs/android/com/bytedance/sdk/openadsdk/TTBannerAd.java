// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): a loaded banner (none is ever loaded).
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTBannerAd {

    View getBannerView();
}
