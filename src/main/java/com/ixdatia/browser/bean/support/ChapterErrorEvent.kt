/*
 * Declares a field-free class, so each instance equals only itself.
 */
package com.ixdatia.browser.bean.support

class ChapterErrorEvent {
}
