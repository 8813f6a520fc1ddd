/*
 * Secure random source tied to a triple of big integers; its size is one less than the bit length
 * of the triple's second value.
 */
package app.core;

import java.security.SecureRandom;

public class RandomBigIntegerSource extends SecureRandomHolder {

    public BigIntegerTriple parameters;

    public BigIntegerTriple getParameters() {
        return parameters;
    }

    public RandomBigIntegerSource(SecureRandom secureRandom, BigIntegerTriple parameters) {
        // Null parameters throw here before the field is set.
        super(secureRandom, parameters.getSecond().bitLength() - 1);

        this.parameters = parameters;
    }
}
