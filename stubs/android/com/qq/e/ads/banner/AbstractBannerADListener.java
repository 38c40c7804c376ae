// Stand-in for the GDT ad SDK (com.qq.e): base class for banner callbacks.
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener implements BannerADListener {
}
