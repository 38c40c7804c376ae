/*
 * Declares an empty class whose instances differ only by identity.
 */
package com.ixdatia.browser.bean.support

class ChapterErrorUserEvent {
}
