/*
 * Page-move callback that clears isSpeaking before calling speak again.
 */
package com.ixdatia.browser.page.read.view.pageloader

/**
 * 翻页后继续朗读
 */
internal class SpeechFinishCallback(private val speakListener: SpeakListener) :
    (Int) -> Unit {
    /**
     * The Int argument is not checked; a null callback is replaced by an empty lambda.
     */
    override fun invoke(succ: Int) {
        speakListener.loader.isSpeaking = false
        speakListener.loader.speak(speakListener.callback ?: {})
    }
}
