/*
 * Wraps one mutable AdInfoResp.AdBean reference that can be reassigned after construction.
 */
package com.ixdatia.browser.bean.support

import com.ixdatia.browser.bean.AdInfoResp

class AdBeanRefreshEvent(var adBean: AdInfoResp.AdBean)
