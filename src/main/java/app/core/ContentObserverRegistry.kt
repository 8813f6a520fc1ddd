/*
 * Registers one media store observer for the image and video collections and re-plans autosync on
 * every change it reports. The returned observer must be kept and passed to unregister, which
 * removes both registrations at once.
 */
package app.core

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.cylenex.autosync.sync.SyncScheduler

/**
 * Watches the media store, so that new photos and videos re-evaluate the sync schedule even where
 * the file observers miss them.
 */
object ContentObserverRegistry {
    fun register(context: Context): ContentObserver {
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                FileLogger.verbose("ContentObserverRegistry.onChange: {}", uri)
                SyncScheduler.updateAutosyncScheduleAsync()
            }
        }
        // Descendants are included, so changes to single items under each collection also fire.
        context.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
        context.contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer)
        return observer
    }

    fun unregister(context: Context, observer: ContentObserver) {
        context.contentResolver.unregisterContentObserver(observer)
    }
}
