/*
 * Holds an upgrade notice: version name and code, message text, url, and a force flag kept as a
 * string.
 */
package com.ixdatia.browser.bean

data class UpgradeData(var version_name: String,
                       var version_code: Int,
                       var text: String,
                       var url: String,
                       var force_upgrade: String)
