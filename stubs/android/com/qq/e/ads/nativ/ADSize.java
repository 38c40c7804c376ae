// Stand-in for the GDT ad SDK (com.qq.e): size of a native express ad.
package com.qq.e.ads.nativ;

public class ADSize {

    public ADSize(int width, int height) {
    }
}
