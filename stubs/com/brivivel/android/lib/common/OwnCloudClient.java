package com.brivivel.android.lib.common;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

/**
 * Stand-in for the ownCloud/Nextcloud Android library's client (the library is not served): an
 * HttpClient (commons-httpclient 3.1) bound to a server base Uri, sending basic credentials.
 */
public class OwnCloudClient extends HttpClient {
    private final Uri baseUri;
    private OwnCloudBasicCredentials credentials;
    private String userId;
    private boolean followRedirects;

    public OwnCloudClient(Uri baseUri, HttpConnectionManager connectionManager) {
        super(connectionManager);
        this.baseUri = baseUri;
        getParams().setAuthenticationPreemptive(true);
    }

    public Uri getBaseUri() {
        return baseUri;
    }

    /** WebDAV root of a Nextcloud/ownCloud server; a plain WebDAV client overrides this. */
    public Uri getWebdavUri() {
        return Uri.parse(baseUri + "/remote.php/webdav");
    }

    public void setCredentials(OwnCloudBasicCredentials credentials) {
        this.credentials = credentials;
        getState().setCredentials(AuthScope.ANY,
                new UsernamePasswordCredentials(credentials.getUsername(), credentials.getAuthToken()));
    }

    public OwnCloudBasicCredentials getCredentials() {
        return credentials;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setDefaultTimeouts(int readTimeout, int connectionTimeout) {
        getParams().setSoTimeout(readTimeout);
        getHttpConnectionManager().getParams().setConnectionTimeout(connectionTimeout);
    }

    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    @Override
    public int executeMethod(HttpMethod method) throws IOException {
        // httpclient 3 can only follow redirects of requests without a body.
        if (followRedirects && !(method instanceof EntityEnclosingMethod)) {
            method.setFollowRedirects(true);
        }
        return super.executeMethod(method);
    }

    public int executeMethod(HttpMethod method, int readTimeout, int connectionTimeout) throws IOException {
        if (readTimeout >= 0) {
            method.getParams().setSoTimeout(readTimeout);
        }
        if (connectionTimeout >= 0) {
            // This timeout is set on the connection manager that every client from the factory
            // shares, and it stays in force for later requests; the library puts the old read and
            // connection timeouts back after the call.
            getHttpConnectionManager().getParams().setConnectionTimeout(connectionTimeout);
        }
        return executeMethod(method);
    }

    /** Reads what is left of a response body so that the connection can be reused. */
    public void exhaustResponse(InputStream responseBodyAsStream) {
        if (responseBodyAsStream == null) {
            return;
        }
        try {
            byte[] buffer = new byte[8192];
            while (responseBodyAsStream.read(buffer) >= 0) {
                // discard
            }
            responseBodyAsStream.close();
        } catch (IOException e) {
            // the connection is released by the caller anyway
        }
    }
}
