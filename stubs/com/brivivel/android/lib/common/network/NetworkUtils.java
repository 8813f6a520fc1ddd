package com.brivivel.android.lib.common.network;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

import app.core.KnownServersTrustManager;

/**
 * Stand-in for the ownCloud/Nextcloud Android library's network set-up: one shared connection
 * manager, and HTTPS that trusts the system CAs plus the certificates the user accepted, kept in a
 * key store in the app's files dir.
 */
public class NetworkUtils {
    private static final String KNOWN_SERVERS_STORE = "knownServers.keystore";
    private static final char[] STORE_PASSWORD = "".toCharArray();

    private static MultiThreadedHttpConnectionManager connManager;
    private static KeyStore knownServersStore;

    public static synchronized MultiThreadedHttpConnectionManager getMultiThreadedConnManager() {
        if (connManager == null) {
            connManager = new MultiThreadedHttpConnectionManager();
            connManager.getParams().setDefaultMaxConnectionsPerHost(5);
            connManager.getParams().setMaxTotalConnections(5);
        }
        return connManager;
    }

    public static synchronized void registerAdvancedSslContext(boolean register, Context context)
            throws GeneralSecurityException, IOException {
        if (!register) {
            Protocol.unregisterProtocol("https");
            return;
        }
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[] {new KnownServersTrustManager(getKnownServersStore(context))}, null);
        Protocol.registerProtocol("https", new Protocol("https", new SslSocketFactory(sslContext), 443));
    }

    public static synchronized void addCertToKnownServersStore(Certificate cert, Context context)
            throws GeneralSecurityException, IOException {
        KeyStore store = getKnownServersStore(context);
        store.setCertificateEntry(Integer.toString(cert.hashCode()), cert);
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), KNOWN_SERVERS_STORE))) {
            store.store(out, STORE_PASSWORD);
        }
    }

    private static KeyStore getKnownServersStore(Context context) throws GeneralSecurityException, IOException {
        if (knownServersStore == null) {
            knownServersStore = KeyStore.getInstance(KeyStore.getDefaultType());
            File file = new File(context.getFilesDir(), KNOWN_SERVERS_STORE);
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    knownServersStore.load(in, STORE_PASSWORD);
                }
            } else {
                knownServersStore.load(null, STORE_PASSWORD);
            }
        }
        return knownServersStore;
    }

    private static final class SslSocketFactory implements SecureProtocolSocketFactory {
        private final SSLContext sslContext;

        SslSocketFactory(SSLContext sslContext) {
            this.sslContext = sslContext;
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
            return sslContext.getSocketFactory().createSocket(host, port, localAddress, localPort);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params) throws IOException {
            Socket socket = sslContext.getSocketFactory().createSocket();
            if (localAddress != null) {
                socket.bind(new InetSocketAddress(localAddress, localPort));
            }
            socket.connect(new InetSocketAddress(host, port), params != null ? params.getConnectionTimeout() : 0);
            return socket;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return sslContext.getSocketFactory().createSocket(host, port);
        }
    }
}
