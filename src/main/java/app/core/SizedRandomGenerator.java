package app.core;

import java.security.SecureRandom;

public class SizedRandomGenerator extends SecureRandomHolder {
    public kt params;

    public SizedRandomGenerator(SecureRandom secureRandom, kt params) {
        super(secureRandom, keyBitLength(params));

        this.params = params;
    }

    public kt getParams() {
        return params;
    }

    /**
     * A nonzero b() wins. Otherwise the bit length of c() is used.
     */
    public static int keyBitLength(kt params) {
        if (params.b() != 0) {
            return params.b();
        } else {
            return params.c().bitLength();
        }
    }
}
