/*
 * Declares an empty class that holds no data beyond its type.
 */
package com.ixdatia.browser.bean.support

class PreLoadFeedEvent {
}
