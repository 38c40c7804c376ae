package com.ixdatia.browser.bean.support

/**
 * Download progress (0..100) of the font of this type.
 */
class FontDownloadEvent(val type: String, val progress: Int)
