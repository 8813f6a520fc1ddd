/*
 * Adapts a MAC engine chosen by name to the MacAlgorithm interface. A static table maps upper-case
 * algorithm names to factories. Each constructor call looks its name up there and gets a fresh
 * engine, and every method then forwards to that engine.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

public class HmacWrapper implements MacAlgorithm {
    public static Map factories;
    public final MacEngine mac;

    public HmacWrapper(String macName) {
        this.mac = (MacEngine)findFactory(macName).create();
    }

    private Factory findFactory(String upperCase) {
        // The name is upper-cased first, so "HmacSHA256" and "hmacmd5" both match; any name not in
        // the table, such as "HMACSHA1", throws.
        Factory algoFactory = (Factory)factories.get(upperCase.toUpperCase());
        if (algoFactory == null) {
            throw new IllegalArgumentException("No Mac defined for " + upperCase);
        } else {
            return algoFactory;
        }
    }

    @Override
    public byte[] doFinal() {
        // The engine sizes the output buffer, so its length follows the chosen digest.
        byte[] arr = new byte[this.mac.getMacSize()];
        this.mac.doFinal(arr, 0);

        return arr;
    }

    @Override
    public void init(byte[] key) {
        this.mac.init(new KeyParams(key));
    }

    @Override
    public void update(byte b) {
        this.mac.update(b);
    }

    @Override
    public void update(byte[] input) {
        this.mac.update(input, 0, input.length);
    }

    @Override
    public void update(byte[] input, int offset, int len) {
        this.mac.update(input, offset, len);
    }

    static {
        (factories = new HashMap<>()).put("HMACSHA256", new Factory() {
            @Override
            public MacEngine create() {
                return new HmacDigest2(new Sha256Digest());
            }
        });
        factories.put("HMACMD5", new Factory() {
            @Override
            public MacEngine create() {
                return new HmacDigest2(new Md5Digest());
            }
        });
    }
}
