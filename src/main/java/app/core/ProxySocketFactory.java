/*
 * Creates sockets that route through a configured Proxy, for code expecting a javax.net
 * SocketFactory. Each connecting overload builds the remote address and, when given, a local one.
 * It then uses connectSocket to bind, log at debug level and connect within the stored timeout.
 * The no-argument overload returns an unconnected socket. proxy and timeoutMillis are public and
 * mutable, so a change affects only sockets made afterwards.
 */
package app.core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.SocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxySocketFactory extends SocketFactory {
	public static final Logger LOGGER = LoggerFactory.getLogger(ProxySocketFactory.class);

	public Proxy proxy;
	public int timeoutMillis;

	public ProxySocketFactory() {
        // Uses direct connections with a 5000 ms connect timeout.
        this(Proxy.NO_PROXY, 5000);
    }

	public ProxySocketFactory(Proxy proxy, int connectTimeout) {
		this.proxy = proxy;
		this.timeoutMillis = connectTimeout;
	}

	private Socket connectSocket(InetSocketAddress remoteAddress, InetSocketAddress localAddress)
			throws IOException {
		Socket socket = new Socket(this.proxy);
		// Binding must come before connect; with no local address the system picks one.
		if(null != localAddress) {
			socket.bind(localAddress);
		}
		LOGGER.debug("Connecting to {}", remoteAddress);
		socket.connect(remoteAddress, this.timeoutMillis);
		return socket;
	}

	@Override
	public Socket createSocket() {
		// The socket is not connected, so the caller connects it, and timeoutMillis is not
		// applied.
		return new Socket(this.proxy);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		return this.connectSocket(remoteAddress, null);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
			throws IOException {
		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		InetSocketAddress localAddress = new InetSocketAddress(localHost, localPort);
		return this.connectSocket(remoteAddress, localAddress);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {		
		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		return this.connectSocket(remoteAddress, null);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
			throws IOException {
		InetSocketAddress remoteAddress = new InetSocketAddress(address, port);
		InetSocketAddress localInetSocketAddress = new InetSocketAddress(localAddress, localPort);
		return this.connectSocket(remoteAddress, localInetSocketAddress);
	}
}
