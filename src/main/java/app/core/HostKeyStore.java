/*
 * Gives the keys known for a host and port and checks a presented key.
 */
package app.core;

import java.security.PublicKey;
import java.util.List;

public interface HostKeyStore
{
    List getKeys(String hostname, int port);

    boolean verifyKey(String hostname, int port, PublicKey key);
}
