package com.ixdatia.browser.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.ixdatia.browser.AppConstants
import java.io.File

/**
 * Start-up work kept off the main thread: creates the app's data folders (data, book, font, TTS).
 */
class InitializeService : IntentService("InitializeService") {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startService(Intent(context, InitializeService::class.java))
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        for (path in arrayOf(AppConstants.dataPath, AppConstants.bookPath, AppConstants.fontPath, AppConstants.ttsPath)) {
            File(path).mkdirs()
        }
    }
}
