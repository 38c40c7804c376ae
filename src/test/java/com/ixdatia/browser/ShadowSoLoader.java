package com.ixdatia.browser;

import android.content.Context;
import com.facebook.soloader.SoLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host-side stand-in for SoLoader.init (registered in robolectric.properties): Robolectric has no
 * .so files and its ApplicationInfo has no nativeLibraryDir, on which the real init throws a
 * NullPointerException (from Fresco.initialize). SoLoader's own test mode turns loading into a no-op.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
