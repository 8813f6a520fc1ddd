/*
 * GsonFactory is called once, on first access to gson, and that instance is reused.
 */
package app.core

import com.cylenex.onedrive.access.GsonFactory
import com.google.gson.Gson

/**
 * The Gson that reads and writes Graph JSON, shared by the OneDrive calls made outside Retrofit.
 */
object GsonProvider {
    val gson: Gson by lazy { GsonFactory.create() }
}
