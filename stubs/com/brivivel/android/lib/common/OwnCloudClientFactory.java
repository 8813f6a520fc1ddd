package com.brivivel.android.lib.common;

import android.content.Context;
import android.net.Uri;

import com.brivivel.android.lib.common.network.NetworkUtils;
import com.brivivel.android.lib.common.utils.LibraryLog;

/**
 * Stand-in for the ownCloud/Nextcloud Android library's client factory: a client with the
 * known-servers SSL setup, one-minute timeouts and the shared connection manager.
 */
public class OwnCloudClientFactory {
    private static final String TAG = OwnCloudClientFactory.class.getSimpleName();

    public static OwnCloudClient create(Uri uri, Context context, boolean followRedirects) {
        try {
            NetworkUtils.registerAdvancedSslContext(true, context);
        } catch (Exception e) {
            LibraryLog.e(TAG, "Advanced SSL Context could not be loaded. Default SSL management in the system will be used for HTTPS connections", e);
        }
        OwnCloudClient client = new OwnCloudClient(uri, NetworkUtils.getMultiThreadedConnManager());
        client.setDefaultTimeouts(60000, 60000);
        client.setFollowRedirects(followRedirects);
        return client;
    }
}
