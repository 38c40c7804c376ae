package com.ixdatia.browser;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.nativecode.NativeBlurFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host-side stand-in for Fresco's native blur (registered in robolectric.properties): the host has no
 * .so files, so the native call would end the process with an UnsatisfiedLinkError on Fresco's
 * decode thread. Here the blurred covers (ImgLoader.loadWithBlur) stay unblurred.
 */
@Implements(NativeBlurFilter.class)
public class ShadowNativeBlurFilter {
    @Implementation
    protected static void iterativeBoxBlur(Bitmap bitmap, int iterations, int blurRadius) {
    }
}
