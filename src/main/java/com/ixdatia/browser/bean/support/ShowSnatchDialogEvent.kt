/*
 * Declares an empty class whose instances hold no data.
 */
package com.ixdatia.browser.bean.support

class ShowSnatchDialogEvent {
}
