package com.ixdatia.browser.utils.speech

import com.baidu.tts.client.SpeechSynthesizer

/**
 * Sets up the speech engine the reader speaks through (BDSpeakUtil). The reader asks isReady
 * before speaking and calls init again while the engine is not set up.
 */
object SpeechHelper {
    @Volatile
    private var initialized = false
    @Volatile
    private var ready = false

    @JvmStatic
    fun init() {
        if (initialized) return
        initialized = true
        ready = SpeechSynthesizer.getInstance() != null
    }

    @JvmStatic
    fun isReady() = ready

    @JvmStatic
    fun isInitialized() = initialized
}
