/*
 * Event carrying one upgrade download progress value, fixed at construction.
 */
package com.ixdatia.browser.bean.support

class UpgradeDownloadEvent(val progress: Int)
