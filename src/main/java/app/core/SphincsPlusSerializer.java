/*
 * Converts polynomial vectors sized by a DilithiumEngine to and from byte arrays. Each polynomial
 * sits at its index times a fixed stride: 320 bytes for t1, 416 for t0, and the engine's eta or z
 * packed size for s1, s2 and z. Decoders fill caller-supplied vectors in place using the same
 * strides. serializePublicKey and verifyPublicKey form a pair around a challenge, z and a sparse
 * hint. The verifier returns false when the hint bytes break the ordering rules.
 */
package app.core;

public abstract class SphincsPlusSerializer {
    /**
     * Writes only K times 320 bytes into an array sized to the public key size minus 32; with K =
     * 4 it fills offsets 0, 320, 640 and 960.
     */
    public static byte[] serializeSecretSeed(PolyVecK t1, DilithiumEngine params) {
        byte[] out = new byte[params.getPublicKeySize() - 32];
        for (int i = 0; i < params.getK(); i++) {
            System.arraycopy(t1.getPoly(i).packT1(), 0, out, i * 320, 320);
        }
        return out;
    }

    /**
     * Returns rho, key, tr, packed s1, packed s2 and packed t0 in that order. Note that key
     * precedes tr, unlike in the parameter list, and the first three arrays are stored by
     * reference.
     */
    public static byte[][] serializeSignature(byte[] rho, byte[] tr, byte[] key, PolyVecK t0, PolyVecL s1, PolyVecK s2, DilithiumEngine params) {
        byte[][] out = new byte[6][];
        out[0] = rho;
        out[1] = key;
        out[2] = tr;
        out[3] = new byte[params.getL() * params.getPolyEtaPackedBytes()];
        for (int i = 0; i < params.getL(); i++) {
            s1.getPoly(i).packEta(out[3], params.getPolyEtaPackedBytes() * i);
        }
        out[4] = new byte[params.getK() * params.getPolyEtaPackedBytes()];
        for (int i2 = 0; i2 < params.getK(); i2++) {
            s2.getPoly(i2).packEta(out[4], params.getPolyEtaPackedBytes() * i2);
        }
        out[5] = new byte[params.getK() * 416];
        for (int i3 = 0; i3 < params.getK(); i3++) {
            t0.getPoly(i3).packT0(out[5], i3 * 416);
        }
        return out;
    }

    /**
     * The layout is the challenge, then L packed z polynomials, then omega position bytes, then K
     * cumulative count bytes.
     */
    public static byte[] serializePublicKey(byte[] challenge, PolyVecL z, PolyVecK hint, DilithiumEngine params) {
        byte[] out = new byte[params.getSignatureSize()];
        System.arraycopy(challenge, 0, out, 0, params.getChallengeBytes());
        int offset = params.getChallengeBytes();
        for (int i = 0; i < params.getL(); i++) {
            System.arraycopy(z.getPoly(i).packZ(), 0, out, (params.getPolyZPackedBytes() * i) + offset, params.getPolyZPackedBytes());
        }
        int hintOffset = offset + (params.getL() * params.getPolyZPackedBytes());
        for (int i2 = 0; i2 < params.getOmega() + params.getK(); i2++) {
            out[hintOffset + i2] = 0;
        }
        // Positions of non-zero coefficients, followed by a running count per polynomial
        int count = 0;
        for (int i4 = 0; i4 < params.getK(); i4++) {
            for (int i5 = 0; i5 < 256; i5++) {
                if (hint.getPoly(i4).getCoeff(i5) != 0) {
                    out[hintOffset + count] = (byte) i5;
                    count++;
                }
            }
            // Counts are cumulative: with omega 4, non-zero positions 3 and 7 in polynomial 0 and
            // 5 in polynomial 1 give hint bytes 3, 7, 5, 0, 2, 3.
            out[i4 + hintOffset + params.getOmega()] = (byte) count;
        }
        return out;
    }

    public static PolyVecK deserializeSecretKey(PolyVecK t1, byte[] bytes, DilithiumEngine params) {
        for (int i = 0; i < params.getK(); i++) {
            t1.getPoly(i).unpackT1(ByteArrays.copyOfRange(bytes, i * 320, (i + 1) * 320));
        }
        return t1;
    }

    public static void deserializeSignature(PolyVecK t0, PolyVecL s1, PolyVecK s2, byte[] t0Bytes, byte[] s1Bytes, byte[] s2Bytes, DilithiumEngine params) {
        for (int i = 0; i < params.getL(); i++) {
            s1.getPoly(i).unpackEta(s1Bytes, params.getPolyEtaPackedBytes() * i);
        }
        for (int i2 = 0; i2 < params.getK(); i2++) {
            s2.getPoly(i2).unpackEta(s2Bytes, params.getPolyEtaPackedBytes() * i2);
        }
        for (int i3 = 0; i3 < params.getK(); i3++) {
            t0.getPoly(i3).unpackT0(t0Bytes, i3 * 416);
        }
    }

    public static boolean verifyPublicKey(PolyVecL z, PolyVecK hint, byte[] signature, DilithiumEngine params) {
        int i;
        int offset = params.getChallengeBytes();
        for (int i2 = 0; i2 < params.getL(); i2++) {
            z.getPoly(i2).unpackZ(ByteArrays.copyOfRange(signature, offset + (params.getPolyZPackedBytes() * i2), offset + ((i2 + 1) * params.getPolyZPackedBytes())));
        }
        int hintOffset = offset + (params.getL() * params.getPolyZPackedBytes());
        int count = 0;
        for (int i4 = 0; i4 < params.getK(); i4++) {
            for (int i5 = 0; i5 < 256; i5++) {
                // Clears every coefficient first, so a reused vector keeps no earlier hints.
                hint.getPoly(i4).setCoeff(i5, 0);
            }
            // Each cumulative count must not decrease and must not exceed omega.
            if ((signature[i4 + hintOffset + params.getOmega()] & 255) < count || (signature[i4 + hintOffset + params.getOmega()] & 255) > params.getOmega()) {
                return false;
            }
            for (int i6 = count; i6 < (signature[i4 + hintOffset + params.getOmega()] & 255); i6++) {
                // Positions must be strictly increasing
                if (i6 > count && (signature[hintOffset + i6] & 255) <= (signature[(hintOffset + i6) - 1] & 255)) {
                    return false;
                }
                hint.getPoly(i4).setCoeff(signature[hintOffset + i6] & 255, 1);
            }
            count = signature[i4 + hintOffset + params.getOmega()];
        }
        // Unused position slots must be zero; in the example above, only slot 3 is checked here.
        for (i = count; i < params.getOmega(); i++) {
            if ((signature[hintOffset + i] & 255) != 0) {
                return false;
            }
        }
        return true;
    }
}
