/*
 * Field-less event type; posting an instance is its whole message.
 */
package com.ixdatia.browser.bean.support;

public class RefreshShelfChangeEvent {
}
