/*
 * Declares an SSH channel's streams, ids, type, charset, exit status and session, with close
 * narrowed to throw only TransportException.
 */
package app.core;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import net.schmizz.sshj.transport.TransportException;

public interface SshChannel extends Closeable, Re0, ErrorSettableStream {
    @Override
    void close() throws TransportException;

    InputStream getInputStream();

    OutputStream getOutputStream();

    String getType();

    Charset getCharset();

    int getID();

    int getExitStatus();

    xO getSession();

    boolean isOpen();

    int getRemoteId();
}
