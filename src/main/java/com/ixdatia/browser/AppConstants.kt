/*
 * Holds app-wide constant strings: page URLs, a share URL prefix that expects a book id appended,
 * and storage directories all built from basePath, which is computed from DownloadPaths and the
 * XsApp instance when this object is first accessed.
 */
package com.ixdatia.browser

import com.ixdatia.browser.utils.DownloadPaths

object AppConstants {
    @JvmField val appId = "APP_ID_PLACEHOLDER"
    @JvmField val userProtocolUrl = "http://www.protocol-host.example/protocol/user_protocol.html"
    @JvmField val iosAgreementUrl = "http://www.protocol-host.example/protocol/iosagreement.html"
    @JvmField val disclaimerUrl = "http://www.protocol-host.example/protocol/mianze.html"
    @JvmField val helpUrl = "http://www.protocol-host.example/protocol/bangzhu.html"
    @JvmField val shareBookUrl = "http://share.reader-host.example/app/user/share?book_id="

    /**
     * 数据存放目录
     */
    @JvmField val basePath = DownloadPaths.getBasePath(XsApp.getInstance()) + "/xdata"

    /**
     * Ends with a slash, as do the sibling paths, so file names can be appended directly.
     */
    @JvmField val dataPath = "$basePath/data/"

    @JvmField val bookPath = "$basePath/book/"

    @JvmField val fontPath = "$basePath/font/"

    @JvmField val ttsPath = "$basePath/baiduTTS/"

    @JvmField val oldBasePath = DownloadPaths.getOldBasePath(XsApp.getInstance()) + "/xdata"
}
