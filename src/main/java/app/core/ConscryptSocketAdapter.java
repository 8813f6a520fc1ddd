/*
 * Adapts TLS sockets backed by Conscrypt: it turns on session tickets, sets the ALPN protocol list
 * and reads back the negotiated application protocol. FACTORY is the entry point; it accepts a
 * socket only when ConscryptPlatform reports support and the socket is a Conscrypt one, and then
 * builds a new adapter. Each adapter method repeats the Conscrypt check itself and does nothing,
 * or returns null, for other sockets. The Companion's getter returns the same FACTORY instance.
 */
package app.core;

import java.util.Collection;
import java.util.List;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ConscryptSocketAdapter implements TlsSocketAdapter {

    public static final Companion companion = new Companion(null);

    public static final LazySocketAdapter.Factory FACTORY = new LazySocketAdapter.Factory() {
        @Override
        public boolean matchesSocket(SSLSocket socket) {
            Intrinsics.checkNotNullParameter(socket, "sslSocket");
            return ConscryptPlatform.companion.isSupported() && Conscrypt.isConscrypt(socket);
        }

        @Override
        public TlsSocketAdapter create(SSLSocket socket) {
            Intrinsics.checkNotNullParameter(socket, "sslSocket");
            // The adapter has no fields, so creating a new instance for each matching socket costs
            // only the allocation.
            return new ConscryptSocketAdapter();
        }
    };

    public static final LazySocketAdapter.Factory factory() {
        return FACTORY;
    }

    @Override
    public boolean matchesSocket(SSLSocket sslSocket) {
        Intrinsics.checkNotNullParameter(sslSocket, "sslSocket");
        return Conscrypt.isConscrypt(sslSocket);
    }

    @Override
    public boolean isSupported() {
        return ConscryptPlatform.companion.isSupported();
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {
        Intrinsics.checkNotNullParameter(sslSocket, "sslSocket");
        if (matchesSocket(sslSocket)) {
            return Conscrypt.getApplicationProtocol(sslSocket);
        }
        return null;
    }

    @Override
    public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List list) {
        Intrinsics.checkNotNullParameter(sslSocket, "sslSocket");
        Intrinsics.checkNotNullParameter(list, "protocols");
        if (matchesSocket(sslSocket)) {
            Conscrypt.setUseSessionTickets(sslSocket, true);
            // The names produced by TlsPlatform.protocolNames are copied into a String array, the
            // form setApplicationProtocols takes.
            Object[] objArr = ((Collection) TlsPlatform.companion.protocolNames(list)).toArray(new String[0]);
            Conscrypt.setApplicationProtocols(sslSocket, (String[]) objArr);
        }
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final LazySocketAdapter.Factory getFACTORY() {
            return ConscryptSocketAdapter.factory();
        }
    }
}
