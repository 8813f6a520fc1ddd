/*
 * Shows translation credits. A fixed HTML string and the raw contributors resource are joined,
 * rendered as styled text and given clickable links.
 */
package com.cylenex.autosync.settings

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.cylenex.autosync.app.BaseActivity
import androidx.core.text.HtmlCompat
import app.core.AppUtils.readRawResource

class TranslationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.translation_link_text)
        setContentView(R.layout.translation_act)

        val textView = findViewById<TextView>(R.id.translation_view)
        // Joining before parsing means the raw resource's text is read as HTML markup as well.
        val html = getString(R.string.html_translation) + readRawResource(this, R.raw.contributors)
        textView.text = HtmlCompat.fromHtml(html, 0)
        // Without this movement method, links in the parsed HTML are styled but do not respond to
        // taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
