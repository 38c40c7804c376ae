/*
 * Field-less event type whose class alone carries the signal.
 */
package com.ixdatia.browser.bean.support;

public class RefreshCollectionIconEvent {
}
