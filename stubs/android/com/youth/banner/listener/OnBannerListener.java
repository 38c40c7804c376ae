// Stand-in for Banner 1.4 OnBannerListener (com.youth.banner): a tap on the banner page at a position.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
