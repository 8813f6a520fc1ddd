/*
 * Base for clients that hold one TCP socket plus its input and output streams. The factory and
 * timeouts must be set before connecting, because connect reads connectTimeout and setupStreams
 * applies soTimeout only while opening. Both connect paths create a socket from the factory,
 * connect it unless the factory returned one already connected, then cache its streams; disconnect
 * closes and clears the socket and streams. getPort prefers the live socket, while getHostName2
 * caches the host name on first use.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

public abstract class SocketClient {
    public SocketFactory socketFactory = SocketFactory.getDefault();

    public Socket socket;
    public final int defaultPort;
    public String hostName;
    public int port;

    /**
     * 0 means no timeout for both Socket.connect and setSoTimeout.
     */
    public int connectTimeout = 0;
    public int soTimeout = 0;

    /**
     * When true, isConnected2 reports connected whatever the socket's state.
     */
    public boolean keepOpen = false;

    public InputStream inputStream;
    public OutputStream outputStream;

    public SocketClient(int defaultPort) {
        this.defaultPort = defaultPort;
    }

    public int getPort() {
        if (socket == null) {
            return port;
        } else {
            return socket.getPort();
        }
    }

    public String getHostName2() {
        if (hostName == null) {
            // Needs a socket when no host name was stored, because getInetAddress returns null
            // without one.
            hostName = this.getInetAddress().getHostName();
        }

        return hostName;
    }

    public InetAddress getInetAddress() {
        return socket == null ? null : socket.getInetAddress();
    }

    public void disconnect() {
        try {
            if (socket != null) {
                // If any close throws, the fields after it keep their values and the error escapes
                // unchecked through sneakyThrow.
                socket.close();
                socket = null;
            }

            if (this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }

            if (this.outputStream != null) {
                this.outputStream.close();
                this.outputStream = null;
            }
        } catch (Throwable thrown) {
            // close() failures are passed on without being declared
            throw sneakyThrow(thrown);
        }
    }

    public void connect(String hostName) throws IOException {
        connectHost(hostName, defaultPort);
    }

    public void connectAddress(InetAddress remoteAddr, int remotePort) throws IOException {
        // Only the port is recorded here; hostName keeps its old value and is filled lazily by
        // getHostName2.
        this.port = remotePort;
        socket = socketFactory.createSocket();

        if (!socket.isConnected()) {
            socket.connect(new InetSocketAddress(remoteAddr, remotePort), this.connectTimeout);
        }

        this.setupStreams();
    }

    protected InetSocketAddress createSocketAddress(String remoteHost, int remotePort) {
        return new InetSocketAddress(remoteHost, remotePort);
    }

    public void connectHost(String remoteHost, int remotePort) throws IOException {
        if (remoteHost == null) {
            // A null host goes through InetAddress.getByName(null), which yields the loopback
            // address.
            connectAddress(InetAddress.getByName(null), remotePort);
        } else {
            this.hostName = remoteHost;
            this.port = remotePort;
            socket = socketFactory.createSocket();

            if (!socket.isConnected()) {
                socket.connect(this.createSocketAddress(remoteHost, remotePort), this.connectTimeout);
            }

            this.setupStreams();
        }
    }

    void setupStreams() throws IOException {
        if (socket != null) {
            socket.setSoTimeout(soTimeout);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        }
    }

    InputStream getInputStream() {
        return inputStream;
    }

    OutputStream getOutputStream() {
        return outputStream;
    }

    public boolean isConnected2() {
        if (keepOpen) {
            return true;
        } else {
            return socket != null && socket.isConnected();
        }
    }


    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setSoTimeout(int timeout) {
        this.soTimeout = timeout;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so a checked exception is thrown without being
        // declared; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
