/*
 * Signs and verifies with the elliptic-curve GOST 34.10 scheme over the key's domain parameters.
 * init must run first, because it stores the key, and for signing the random source, in fields the
 * other methods read. Both directions turn the message into an integer e by reversing its bytes
 * and reading them as an unsigned big-endian number. Signing draws a fresh nonce on each attempt
 * until r and s are both nonzero. Verifying range-checks r and s, then compares r with a value
 * derived from two combined point multiplies.
 */
package app.core;

import java.math.BigInteger;
import java.security.SecureRandom;
import org.bouncycastle.crypto.CryptoServicesRegistrar;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.constraints.ConstraintUtils;
import org.bouncycastle.math.ec.ECPoint;

public class EcGost3410Signer implements DsaScheme {
    /**
     * Holds the private key after init(true) and the public key after init(false);
     * generateSignature and verifySignature cast it back, so each needs the matching init mode.
     */
    public EcKeyParams params;
    public SecureRandom random;

    @Override
    public void init(boolean forSigning, CipherParameters param) {
        if (forSigning) {
            if (param instanceof ParametersWithRandom) {
                ParametersWithRandom withRandom = (ParametersWithRandom) param;

                this.random = withRandom.getRandom();
                param = withRandom.getParameters();
            } else {
                // Without an explicitly supplied source, the registrar's default secure random is
                // used.
                this.random = CryptoServicesRegistrar.getSecureRandom();
            }

            this.params = (EcPrivateKeyParams) param;
        } else {
            this.params = (EcPublicKeyParams) param;
        }

        // Runs after the key is set, so the constraint check sees both the key and the signing
        // direction.
        CryptoServicesRegistrar.checkConstraints(ConstraintUtils.defaultProperties("ECGOST3410", this.params, forSigning));
    }

    @Override
    public BigInteger[] generateSignature(byte[] message) {
        // Example: message bytes {0x01, 0x02} become {0x02, 0x01}, so e is 0x0201 = 513.
        byte[] mRev = ByteArrays.reverse(message);
        BigInteger e = new BigInteger(1, mRev);
        EcDomainParams curveParams = this.params.getDomainParams();
        BigInteger n = curveParams.getOrder();
        BigInteger d = ((EcPrivateKeyParams) this.params).getPrivateValue();
        PointMultiplier basePointMultiplier = this.createEngine();
        BigInteger k;

        while (true) {
            do {
                // The nonce has as many bits as the order n, and a zero draw is retried.
                k = BigIntegers.createRandomBigInteger(n.bitLength(), this.random);
            } while (k.equals(BigIntConstants.ZERO));

            ECPoint P = basePointMultiplier.multiply(curveParams.getBasePoint(), k).A();
            BigInteger r = P.f().v().mod(n);

            if (!r.equals(BigIntConstants.ZERO)) {
                // s = (k*e + d*r) mod n; a zero r or s sends the loop back for a new k.
                BigInteger s = (k.multiply(e)).add(d.multiply(r)).mod(n);
                if (!s.equals(BigIntConstants.ZERO)) {
                    return new BigInteger[]{r, s};
                }
            }
        }
    }

    @Override
    public boolean verifySignature(byte[] message, BigInteger r, BigInteger s) {
        byte[] mRev = ByteArrays.reverse(message);
        BigInteger e = new BigInteger(1, mRev);
        BigInteger n = this.params.getDomainParams().getOrder();

        // r in [1,n-1]
        if (r.compareTo(BigIntConstants.ONE) < 0 || r.compareTo(n) >= 0) {
            return false;
        }

        // s in [1,n-1]
        if (s.compareTo(BigIntConstants.ONE) < 0 || s.compareTo(n) >= 0) {
            return false;
        }

        BigInteger v = BigIntegers.n(n, e);
        BigInteger z1 = s.multiply(v).mod(n);
        // n - r is -r mod n, so z2 is the negated r times v.
        BigInteger z2 = (n.subtract(r)).multiply(v).mod(n);
        ECPoint G = this.params.getDomainParams().getBasePoint();
        ECPoint Q = ((EcPublicKeyParams) this.params).getPublicPoint();
        ECPoint C = PointMath.sumOfTwoMultiplies(G, z1, Q, z2).A();

        if (C.u()) {
            return false;
        } else {
            BigInteger R = C.f().v().mod(n);
            return R.equals(r);
        }
    }

    protected PointMultiplier createEngine() {
        return new DefaultPointMultiplier();
    }

    @Override
    public BigInteger getOrder() {
        return this.params.getDomainParams().getOrder();
    }
}
