/*
 * Static calls forwarded to SpeechSynthesizer.getInstance(): a listener set through
 * setSpeechSynthesizerListener gets the synthesizer's events for text queued with batchSpeak,
 * which pauseSpeak, resumeSpeak and stopSpeak then control.
 */
package com.ixdatia.browser.utils

import com.baidu.tts.client.SpeechError
import com.baidu.tts.client.SpeechSynthesizeBag
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.SpeechSynthesizerListener

/**
 * The one Baidu speech synthesizer the reader speaks through.
 */
object BDSpeakUtil {

    /**
     * Looked up again on every access rather than kept, so each call reaches whatever instance
     * getInstance returns at that moment.
     */
    private val synthesizer: SpeechSynthesizer
        get() = SpeechSynthesizer.getInstance()

    @JvmStatic
    fun setSpeechSynthesizerListener(listener: SpeechSynthesizerListener?) {
        synthesizer.setSpeechSynthesizerListener(listener)
    }

    @JvmStatic
    fun batchSpeak(bags: List<SpeechSynthesizeBag>) {
        // The bags are passed on as one list, in the order given.
        synthesizer.batchSpeak(bags)
    }

    @JvmStatic
    fun pauseSpeak() {
        synthesizer.pause()
    }

    @JvmStatic
    fun resumeSpeak() {
        synthesizer.resume()
    }

    @JvmStatic
    fun stopSpeak() {
        synthesizer.stop()
    }

    @JvmStatic
    fun distroy() {
        // Calls release() on the current instance; this object keeps no state of its own to reset.
        synthesizer.release()
    }

    /** A listener that ignores every event; subclasses override the ones they need. */
    open class SimpleSpeakListener : SpeechSynthesizerListener {
        override fun onSynthesizeStart(utteranceId: String) {}

        override fun onSynthesizeDataArrived(utteranceId: String, data: ByteArray?, progress: Int) {}

        override fun onSynthesizeFinish(utteranceId: String) {}

        override fun onSpeechStart(utteranceId: String) {}

        override fun onSpeechProgressChanged(utteranceId: String, progress: Int) {}

        override fun onSpeechFinish(utteranceId: String) {}

        override fun onError(utteranceId: String, error: SpeechError?) {}
    }
}
