/*
 * Builds OwnCloudClient instances for a WebDAV base URI. create first tries to register the
 * library's advanced SSL context, logging and carrying on with system SSL handling when that
 * fails, then wraps a multithreaded connection manager with 60-second timeouts and redirect
 * following.
 */
package com.cylenex.webdav;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.utils.LibraryLog;

class WebdavClient extends OwnCloudClient {
    private static String TAG = "e";
    /**
     * Kept so getWebdavUri returns exactly the URI passed to create.
     */
    private Uri uri;

    private WebdavClient(Uri baseUri, MultiThreadedHttpConnectionManager client) {
        super(baseUri, client);
        uri = baseUri;
    }

    static OwnCloudClient create(Uri baseUri, Context context) {
        // Load the advanced SSL context; on failure the system default is used
        try {
            // Both failure kinds are only logged, so a client is still returned.
            com.brivivel.android.lib.common.network.NetworkUtils.registerAdvancedSslContext(true, context);
        } catch (GeneralSecurityException e) {
            LibraryLog.e(TAG,
                "Advanced SSL Context could not be loaded. Default SSL management in the system will be used for HTTPS connections",
                e
            );
        } catch (IOException e) {
            LibraryLog.e(TAG,
                "The local server truststore could not be read. Default SSL management in the system will be used for HTTPS connections",
                e
            );
        }

        MultiThreadedHttpConnectionManager httpClient = com.brivivel.android.lib.common.network.NetworkUtils.getMultiThreadedConnManager();
        OwnCloudClient client = new WebdavClient(baseUri, httpClient);
        // Both timeouts are 60 * 1000 ms, that is 60 seconds.
        client.setDefaultTimeouts(60 * 1000, 60 * 1000);
        client.setFollowRedirects(true);
        return client;
    }

    @Override
    public Uri getWebdavUri() {
        return uri;
    }
}
