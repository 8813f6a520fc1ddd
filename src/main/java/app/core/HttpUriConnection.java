/*
 * Builds HTTP clients bound to one server URI. Factory2.createConnection first tries to install a
 * custom SSL context, logging and continuing on failure, then creates a client on the connection
 * manager from NetworkUtils and sets timeouts and redirect following. The URI given at
 * construction is kept in its own field and returned by getWebdavUri.
 */
package app.core;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.security.GeneralSecurityException;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.network.NetworkUtils;
import com.brivivel.android.lib.common.utils.LibraryLog;

import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class HttpUriConnection extends OwnCloudClient {

    public static final Factory2 FACTORY = new Factory2(null);
    public static final String TAG = HttpUriConnection.class.getSimpleName();

    public final Uri uri;

    public HttpUriConnection(Uri uri, HttpConnectionManager httpConnectionManager, DefaultConstructorMarker defaultConstructorMarker) {
        this(uri, httpConnectionManager);
    }

    /**
     * Accessor that lets the nested factory reach TAG for logging.
     */
    public static final String access$getTAG$cp() {
        return TAG;
    }

    /**
     * Returns the URI given at construction in place of the parent's result.
     */
    @Override
    public Uri getWebdavUri() {
        return this.uri;
    }

    public HttpUriConnection(Uri uri, HttpConnectionManager httpConnectionManager) {
        super(uri, httpConnectionManager);
        this.uri = uri;
    }

    public static final class Factory2 {
        public Factory2() {
        }

        public Factory2(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final OwnCloudClient createConnection(Uri uri, Context context) {
            // Only uri is null-checked; context is handed straight to the SSL setup.
            Intrinsics.checkNotNullParameter(uri, "uri");
            // Both failure kinds are caught and logged, so a client is still returned; per the log
            // text, HTTPS then uses the system's default SSL handling.
            try {
                NetworkUtils.registerAdvancedSslContext(true, context);
            } catch (GeneralSecurityException e) {
                LibraryLog.e(HttpUriConnection.access$getTAG$cp(), "Advanced SSL Context could not be loaded. Default SSL management in the system will be used for HTTPS connections", e);
            } catch (IOException e2) {
                LibraryLog.e(HttpUriConnection.access$getTAG$cp(), "The local server truststore could not be read. Default SSL management in the system will be used for HTTPS connections", e2);
            }
            Factory2 factory2 = HttpUriConnection.FACTORY;
            MultiThreadedHttpConnectionManager multiThreadedHttpConnectionManagerD = NetworkUtils.getMultiThreadedConnManager();
            Intrinsics.checkNotNullExpressionValue(multiThreadedHttpConnectionManagerD, "getMultiThreadedConnManager(...)");
            OwnCloudClient httpUriConnection = new HttpUriConnection(uri, multiThreadedHttpConnectionManagerD, null);
            // Both default timeouts are set to 60000, and each new client follows redirects.
            httpUriConnection.setDefaultTimeouts(60000, 60000);
            httpUriConnection.setFollowRedirects(true);
            return httpUriConnection;
        }
    }
}
