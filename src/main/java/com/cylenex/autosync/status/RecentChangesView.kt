/*
 * Fills a card with upload, download, delete and conflict totals, read from the SyncState
 * singleton on each refresh call. The layout is inflated once in the constructor, and refresh
 * caches nothing, so every call rewrites all four texts.
 */
package com.cylenex.autosync.status

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.google.android.material.card.MaterialCardView
import com.cylenex.autosync.sync.SyncState
import app.core.AppUtils
import app.core.PluralResources
import app.core.RecentChangesBinding

class RecentChangesView(context: Context, attrs: AttributeSet): MaterialCardView(context, attrs) {
    init {
        setUp(context)
    }

    private fun setUp(context: Context) {
        preventCornerOverlap = false

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        binding = RecentChangesBinding.inflate(inflater, this, true)
    }

    fun refresh() {
        val syncState = SyncState.getInstance()

        // The count is both the plural quantity and the format argument, so 1 selects the singular
        // form and prints 1.
        var str = resources.getQuantityString(
            PluralResources.number_of_files,
            syncState.uploadedCount, syncState.uploadedCount)
        // Size is appended only when bytes were moved, so zero bytes shows just the file count.
        if (syncState.uploadedBytes > 0) {
            str += " / " + AppUtils.formatSize(syncState.uploadedBytes)
        }
        binding.uploadsText.text = str

        str = resources.getQuantityString(
            PluralResources.number_of_files,
            syncState.downloadedCount, syncState.downloadedCount)
        if (syncState.downloadedBytes > 0) {
            str += " / " + AppUtils.formatSize(syncState.downloadedBytes)
        }
        binding.downloadsText.text = str

        // Deletes and conflicts carry no byte total, only a count.
        binding.deletesText.text = resources.getQuantityString(
            PluralResources.number_of_files,
            syncState.deletedCount, syncState.deletedCount)

        binding.conflictsText.text = resources.getQuantityString(
            PluralResources.number_of_files,
            syncState.conflictCount, syncState.conflictCount)
    }

    private lateinit var binding: RecentChangesBinding
}
