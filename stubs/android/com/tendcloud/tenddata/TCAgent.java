// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata): records nothing.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

/**
 * Every method is empty here; the real agent records and sends each call.
 */
public class TCAgent {

    public static void init(Context context) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId, String eventLabel) {
    }

    public static void onEvent(Context context, String eventId, String eventLabel, Map<String, Object> map) {
    }
}
