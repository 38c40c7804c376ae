package com.ixdatia.browser.page.pushprompt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * A see-through page that shows a push message's text in PushPromptDialog and closes with it.
 */
class PushPromptActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialog = PushPromptDialog(this, intent.getStringExtra(DESC))
        dialog.setOnDismissListener { finish() }
        dialog.show()
    }

    companion object {
        private const val DESC = "DESC"

        fun start(context: Context, desc: String) {
            context.startActivity(Intent(context, PushPromptActivity::class.java).putExtra(DESC, desc))
        }
    }
}
