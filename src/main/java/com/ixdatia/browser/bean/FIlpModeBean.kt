package com.ixdatia.browser.bean

/**
 * A page-turn style: type is the flip mode number saved in the settings.
 */
class FIlpModeBean(var name: String, var type: Int)
