package com.ixdatia.browser;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.facebook.imagepipeline.nativecode.Bitmaps;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host-side stand-in for Fresco's native bitmap copy (registered in robolectric.properties), which its
 * postprocessors (the blurred covers of ImgLoader.loadWithBlur) call: the host has no .so files.
 */
@Implements(Bitmaps.class)
public class ShadowBitmaps {
    @Implementation
    protected static void copyBitmap(Bitmap dest, Bitmap src) {
        new Canvas(dest).drawBitmap(src, 0, 0, null);
    }
}
