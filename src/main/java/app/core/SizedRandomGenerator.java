/*
 * Random source sized for Diffie-Hellman parameters: their private value length if set, otherwise
 * the prime's bit length.
 */
package app.core;

import java.security.SecureRandom;
import org.bouncycastle.crypto.params.DHParameters;

public class SizedRandomGenerator extends SecureRandomHolder {
    public DHParameters params;

    public SizedRandomGenerator(SecureRandom secureRandom, DHParameters params) {
        // keyBitLength is static so it can run before super; e.g. L=0 with a 2048-bit P gives
        // 2048.
        super(secureRandom, keyBitLength(params));

        this.params = params;
    }

    public DHParameters getParams() {
        return params;
    }

    /**
     * A nonzero getL() wins. Otherwise the bit length of getP() is used.
     */
    public static int keyBitLength(DHParameters params) {
        if (params.getL() != 0) {
            return params.getL();
        } else {
            return params.getP().bitLength();
        }
    }
}
