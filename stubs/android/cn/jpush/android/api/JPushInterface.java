// Stand-in for the JPush push SDK (cn.jpush.android.api): registers nothing, so no push is ever delivered.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void init(Context context) {
    }

    public static void setChannel(Context context, String channel) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }
}
