// Stand-in for the Umeng share/sign-in SDK (com.umeng.socialize): a shared image by its address.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
