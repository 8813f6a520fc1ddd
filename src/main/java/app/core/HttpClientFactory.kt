/*
 * client is built with OkHttp defaults on first use; each createClient call makes a new copy of it
 * through newBuilder.
 */
package app.core

import okhttp3.OkHttpClient

/**
 * The app's OkHttp client. client is shared by plain calls; createClient gives a client of its
 * own that still shares the connection pool and dispatcher, for callers that add interceptors or
 * timeouts.
 */
object HttpClientFactory {
    val client: OkHttpClient by lazy { OkHttpClient() }

    fun createClient(): OkHttpClient = client.newBuilder().build()
}
