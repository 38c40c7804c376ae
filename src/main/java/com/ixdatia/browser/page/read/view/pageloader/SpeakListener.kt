/*
 * Connects speech events to the loader. When an utterance starts, its sentence's start and end go
 * into the loader's speak positions and callback gets true. When the page's last utterance
 * finishes, the loader turns the page and SpeechFinishCallback starts speaking again.
 */
package com.ixdatia.browser.page.read.view.pageloader

import com.ixdatia.browser.utils.BDSpeakUtil

internal class SpeakListener(val loader: PageLoader, val callback: ((valid: Boolean) -> Unit)?) :
    BDSpeakUtil.SimpleSpeakListener() {

    override fun onSpeechStart(utteranceId: String) {
        super.onSpeechStart(utteranceId)
        try {
            val sentence =
                PageLoader.speakPageSentences.bagMap[utteranceId]
            // An id missing from bagMap sets both positions to 0.
            loader.speakCharBeginPos = sentence?.start ?: 0
            loader.speakCharEndPos = sentence?.end ?: 0
            callback?.invoke(true)
        } catch (e: Exception) {
        }
    }

    override fun onSpeechFinish(utteranceId: String) {
        super.onSpeechFinish(utteranceId)
        try {
            // Earlier utterances of the page finish without turning the page.
            if (PageLoader.speakPageSentences.lastUtteranceId == utteranceId) {
                loader.movePageCursor(true, SpeechFinishCallback(this))
            }
        } catch (e: Exception) {
        }
    }
}
