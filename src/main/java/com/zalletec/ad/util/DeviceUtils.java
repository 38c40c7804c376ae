/*
 * Returns a device identifier, falling back to an id stored in the "zalletec" preferences file.
 */
package com.zalletec.ad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    /**
     * ANDROID_ID；取不到时生成一个 UUID 并保存，之后一直使用它
     */
    public static String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("zalletec", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        // The UUID is created once and reused. apply writes it in the background, but the next
        // call already sees it in memory.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
