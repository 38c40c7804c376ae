/*
 * Collects app-wide settings: page addresses held in mutable fields, storage directories built
 * under one root path, and a prefix that a book id is appended to when sharing.
 */
package com.ixdatia.browser

import com.ixdatia.browser.utils.FileUtils

object Constant {

    @JvmField
    var AGREEMENTURL = "http://www.app-site.example/protocol/user_protocol.html"
    @JvmField
    var PRIVACYURL = "http://www.app-site.example/protocol/iosagreement.html"
    @JvmField
    var MIANZEURL = "http://www.app-site.example/protocol/mianze.html"
    @JvmField
    var HELP = "http://www.app-site.example/protocol/bangzhu.html"

    /**
     * The root path is resolved when this object is first touched, so XsApp.getInstance() must
     * already work by then; each sub-directory ends with a slash so file names can be appended
     * directly.
     */
    @JvmField
    val PATH_BASE = FileUtils.createRootPath(XsApp.getInstance()) + "/xdata"
    @JvmField
    val PATH_DATA = "$PATH_BASE/data/"
    @JvmField
    val PATH_BOOK = "$PATH_BASE/book/"
    @JvmField
    val PATH_FONT = "$PATH_BASE/font/"
    @JvmField
    val PATH_BD_DAT = "$PATH_BASE/baiduTTS/"

    @JvmField
    val PATH_OLD_BASE = FileUtils.createOldRootPath(XsApp.getInstance()) + "/xdata"

    @JvmField
            val IPAYAPPID = "YOUR_IPAY_APP_ID"

    const val SHAREBOOKURL = "http://book.share-host.example/app/user/share?book_id="
}
