/*
 * Holds a uP value and key bytes as a KeySpec; the bytes pass through ByteArrays.i both when
 * stored and when returned.
 */
package app.core;

import java.security.spec.KeySpec;

public class KeyParameters2 implements KeySpec {
    public final uP params;
    public final byte[] keyBytes;

    public KeyParameters2(uP params, byte[] keyBytes) {
        this.params = params;
        this.keyBytes = ByteArrays.i(keyBytes);
    }

    public uP getParams() {
        return params;
    }

    public byte[] getKeyBytes() {
        return ByteArrays.i(keyBytes);
    }
}
