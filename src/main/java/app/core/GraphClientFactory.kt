/*
 * Passes the MsalAuth to OneDriveApiFactory and returns the GraphApi it builds.
 */
package app.core

import com.cylenex.onedrive.access.OneDriveApiFactory

object GraphClientFactory {
    fun create(msalAuth: MsalAuth): GraphApi = OneDriveApiFactory.create(msalAuth)
}
