/*
 * Field-less event type; it carries no data beyond its class.
 */
package com.ixdatia.browser.bean.support;

public class RecreateReadActivity {
}
