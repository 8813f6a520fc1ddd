/*
 * Builds a vertical row in code from a name label and a horizontal bar whose range is 0 to 100.
 * setTransferProgress redraws both from a ProgressTracker's path, bytes and size.
 */
package app.core

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import java.io.File

/**
 * One row of the transfers panel: the name of the file being moved and a bar of how much of it
 * has been moved.
 */
class TransferProgressView(context: Context, parent: View) : LinearLayout(context) {
    private val nameView = TextView(context)
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    init {
        orientation = VERTICAL
        // Takes the parent's width when the parent has layout params, and otherwise fills the
        // available width.
        layoutParams = LayoutParams(parent.layoutParams?.width ?: LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(nameView)
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        progressBar.max = 100
    }

    fun setTransferProgress(tracker: ProgressTracker) {
        nameView.text = File(tracker.path).name
        // Integer percent: 250 of 1000 bytes gives 25. A size of 0 or less shows 0 instead of
        // dividing by zero.
        progressBar.progress = if (tracker.size > 0) (tracker.bytes * 100 / tracker.size).toInt() else 0
    }
}
