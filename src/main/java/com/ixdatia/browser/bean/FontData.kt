package com.ixdatia.browser.bean

import java.io.Serializable

/**
 * A reading font: type is its key, url where it is downloaded from (none for built-in fonts).
 */
data class FontData(val name: String, val type: String, val url: String? = null) : Serializable
