package com.ixdatia.browser.bean

/**
 * A local book file found on the device; equal beans are the same file.
 */
data class DocBean(var name: String?, var path: String?, var sizeStr: String?)
