/*
 * Converts a Bouncy Castle private key parameter object into a PKCS#8 PrivateKeyInfo. The
 * algorithm identifier and the private key encoding are chosen from the runtime type of the
 * parameter. RSA, DSA, EC (including GOST curves), X25519, X448, Ed25519 and Ed448 keys are
 * handled, and any other type raises an IOException. encodeKey is the entry point for callers
 * without attributes. The GOST path checks algorithmOids to pick the algorithm and uses
 * writeFixedBytes to lay out the private scalar.
 */
package app.core;

import java.io.IOException;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cryptopro.CryptoProObjectIdentifiers;
import org.bouncycastle.asn1.edec.EdECObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.rosstandart.RosstandartObjectIdentifiers;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ECPoint;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECGOST3410Parameters;
import org.bouncycastle.crypto.params.ECNamedDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed448PrivateKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X448PrivateKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.FixedPointCombMultiplier;

public abstract class KeyInfoEncoder {
    /**
     * Holds five CryptoPro GOST R 34.10-2001 parameter-set identifiers. A GOST key whose digest
     * algorithm is in this set is encoded under the 2001 algorithm identifier.
     */
    public static Set algorithmOids = new HashSet(5);

    static {
        algorithmOids.add(CryptoProObjectIdentifiers.gostR3410_2001_CryptoPro_A);
        algorithmOids.add(CryptoProObjectIdentifiers.gostR3410_2001_CryptoPro_B);
        algorithmOids.add(CryptoProObjectIdentifiers.gostR3410_2001_CryptoPro_C);
        algorithmOids.add(CryptoProObjectIdentifiers.gostR3410_2001_CryptoPro_XchA);
        algorithmOids.add(CryptoProObjectIdentifiers.gostR3410_2001_CryptoPro_XchB);
    }

    public static PrivateKeyInfo encodeKey(AsymmetricKeyParameter secretKeyBase) throws IOException {
        return encodeKeyWithAttributes(secretKeyBase, null);
    }

    public static PrivateKeyInfo encodeKeyWithAttributes(AsymmetricKeyParameter secretKeyBase, org.bouncycastle.asn1.ASN1Set attributes) throws IOException {
        byte[] keyBytes;
        if (secretKeyBase instanceof RSAKeyParameters) {
            // The cast to the CRT form supplies all eight RSAPrivateKey components: modulus, both
            // exponents, both primes, both CRT exponents and the coefficient.
            RSAPrivateCrtKeyParameters rsaKey = (RSAPrivateCrtKeyParameters) secretKeyBase;
            return new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, org.bouncycastle.asn1.DERNull.INSTANCE), new RSAPrivateKey(rsaKey.getModulus(), rsaKey.getPublicExponent(), rsaKey.getExponent(), rsaKey.getP(), rsaKey.getQ(), rsaKey.getDP(), rsaKey.getDQ(), rsaKey.getQInv()), attributes);
        } else if (secretKeyBase instanceof DSAPrivateKeyParameters) {
            DSAPrivateKeyParameters dsaKey = (DSAPrivateKeyParameters) secretKeyBase;
            DSAParameters dsaParams = dsaKey.getParameters();
            // DSA places p, q and g in the algorithm parameters and encodes only the private value
            // x as an INTEGER.
            return new PrivateKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_dsa, new DSAParameter(dsaParams.getP(), dsaParams.getQ(), dsaParams.getG())), new org.bouncycastle.asn1.ASN1Integer(dsaKey.getX()), attributes);
        } else if (secretKeyBase instanceof ECPrivateKeyParameters) {
            ECPrivateKeyParameters ecKey = (ECPrivateKeyParameters) secretKeyBase;
            ECDomainParameters domainParams = ecKey.getParameters();
            X962Parameters algorithmParams;
            BigInteger order;
            // With no domain parameters, the curve is marked by an explicit NULL, and the bit
            // length that sizes the ECPrivateKey comes from d itself.
            if (domainParams == null) {
                X962Parameters nullParams = new X962Parameters(org.bouncycastle.asn1.DERNull.INSTANCE);
                order = ecKey.getD();
                algorithmParams = nullParams;
            } else {
                // GOST keys leave the generic EC path. They carry the public-key, digest and
                // encryption parameter sets and return at once with the scalar as an octet string.
                if (domainParams instanceof ECGOST3410Parameters) {
                    ECGOST3410Parameters gostParams = (ECGOST3410Parameters) domainParams;
                    DigestAlgorithmId gostAlgorithmParams = new DigestAlgorithmId(gostParams.getPublicKeyParamSet(), gostParams.getDigestParamSet(), gostParams.getEncryptionParamSet());
                    boolean contains = algorithmOids.contains(gostAlgorithmParams.getDigestAlgorithm());
                    int keySize = 32;
                    org.bouncycastle.asn1.ASN1ObjectIdentifier algorithm;
                    if (contains) {
                        algorithm = CryptoProObjectIdentifiers.gostR3410_2001;
                    } else {
                        // Outside the 2001 set, a scalar longer than 256 bits selects the 2012
                        // 512-bit identifier and a 64-byte field. A 300-bit d gives 64 bytes,
                        // while a 200-bit d stays at 32 bytes under the 256-bit identifier.
                        boolean isLongKey = ecKey.getD().bitLength() > 256;
                        algorithm = isLongKey ? RosstandartObjectIdentifiers.id_tc26_gost_3410_12_512 : RosstandartObjectIdentifiers.id_tc26_gost_3410_12_256;
                        if (isLongKey) {
                            keySize = 64;
                        }
                    }
                    keyBytes = new byte[keySize];
                    writeFixedBytes(keyBytes, keyBytes.length, 0, ecKey.getD());
                    return new PrivateKeyInfo(new AlgorithmIdentifier(algorithm, gostAlgorithmParams), new DEROctetString(keyBytes));
                } else if (domainParams instanceof ECNamedDomainParameters) {
                    // A named curve is referenced by its OID. Otherwise the curve, uncompressed
                    // generator, order, cofactor and seed are all written out explicitly.
                    algorithmParams = new X962Parameters(((ECNamedDomainParameters) domainParams).getName());
                } else {
                    algorithmParams = new X962Parameters(new X9ECParameters(domainParams.getCurve(), new X9ECPoint(domainParams.getG(), false), domainParams.getN(), domainParams.getH(), domainParams.getSeed()));
                }
                order = domainParams.getN();
            }
            // The bit length of the order sizes the private value field inside ECPrivateKey.
            int bitLength = order.bitLength();
            FixedPointCombMultiplier multiplier = new FixedPointCombMultiplier();
            // The public point is recomputed as d times the generator and embedded uncompressed,
            // so the encoding carries the public key as well.
            ECPoint publicPoint = multiplier.multiply(domainParams.getG(), ecKey.getD());
            return new PrivateKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, algorithmParams), new ECPrivateKey(bitLength, ecKey.getD(), new org.bouncycastle.asn1.DERBitString(publicPoint.getEncoded(false)), algorithmParams), attributes);
        } else if (secretKeyBase instanceof X448PrivateKeyParameters) {
            X448PrivateKeyParameters x448Key = (X448PrivateKeyParameters) secretKeyBase;
            // The Montgomery and Edwards branches store the raw encoded private bytes and also
            // pass the derived public key bytes to PrivateKeyInfo.
            return new PrivateKeyInfo(new AlgorithmIdentifier(EdECObjectIdentifiers.id_X448), new DEROctetString(((X448PrivateKeyParameters) secretKeyBase).getEncoded()), attributes, x448Key.generatePublicKey().getEncoded());
        } else if (secretKeyBase instanceof X25519PrivateKeyParameters) {
            X25519PrivateKeyParameters x25519Key = (X25519PrivateKeyParameters) secretKeyBase;
            return new PrivateKeyInfo(new AlgorithmIdentifier(EdECObjectIdentifiers.id_X25519), new DEROctetString(((X25519PrivateKeyParameters) secretKeyBase).getEncoded()), attributes, x25519Key.generatePublicKey().getEncoded());
        } else if (secretKeyBase instanceof Ed448PrivateKeyParameters) {
            Ed448PrivateKeyParameters ed448Key = (Ed448PrivateKeyParameters) secretKeyBase;
            return new PrivateKeyInfo(new AlgorithmIdentifier(EdECObjectIdentifiers.id_Ed448), new DEROctetString(((Ed448PrivateKeyParameters) secretKeyBase).getEncoded()), attributes, ed448Key.generatePublicKey().getEncoded());
        } else if (secretKeyBase instanceof Ed25519PrivateKeyParameters) {
            Ed25519PrivateKeyParameters ed25519Key = (Ed25519PrivateKeyParameters) secretKeyBase;
            return new PrivateKeyInfo(new AlgorithmIdentifier(EdECObjectIdentifiers.id_Ed25519), new DEROctetString(((Ed25519PrivateKeyParameters) secretKeyBase).getEncoded()), attributes, ed25519Key.generatePublicKey().getEncoded());
        } else {
            // Any parameter type not matched by the branches above ends here.
            throw new IOException("key parameters not recognized");
        }
    }

    // Writes the value little-endian into a fixed number of bytes
    public static void writeFixedBytes(byte[] target, int length, int offset, BigInteger value) {
        // toByteArray is big-endian two's complement, so a short value is left-padded with zeros
        // up to length. A longer array keeps only its lowest length bytes, because the copy reads
        // from the end; an extra leading sign byte is one such case.
        byte[] byteArray = value.toByteArray();
        if (byteArray.length < length) {
            byte[] padded = new byte[length];
            System.arraycopy(byteArray, 0, padded, length - byteArray.length, byteArray.length);
            byteArray = padded;
        }
        int index = 0;
        while (index != length) {
            // Reverses the byte order. With value 0x0102 and length 4, the padded array is 00 00
            // 01 02, and target receives 02 01 00 00 from offset onward.
            target[offset + index] = byteArray[(byteArray.length - 1) - index];
            index++;
        }
    }
}
