/*
 * Field-less event; receiving an instance is the whole signal.
 */
package com.ixdatia.browser.bean.support;

public class ChangeTagEvent {
}
