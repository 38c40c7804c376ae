package com.ixdatia.browser.bean.support

/**
 * sex 1 boys, 2 girls, -1 the picks page.
 */
class ChangeScPageEvent(val sex: Int)
