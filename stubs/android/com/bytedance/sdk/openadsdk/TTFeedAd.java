// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): a feed ad type (none is ever loaded).
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd {
}
