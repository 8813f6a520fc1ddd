package app.core;

import java.io.IOException;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.math.ec.ECPoint;

public abstract class KeyInfoEncoder {
    /**
     * GOST 2001 parameter sets; a digest OID found here selects the 2001 algorithm with a 32-byte
     * key.
     */
    public static Set algorithmOids = new HashSet(5);

    static {
        algorithmOids.add(CommonOids.gost2001ParamSetA);
        algorithmOids.add(CommonOids.gost2001ParamSetB);
        algorithmOids.add(CommonOids.gost2001ParamSetC);
        algorithmOids.add(CommonOids.gost2001ExchangeParamSetA);
        algorithmOids.add(CommonOids.gost2001ExchangeParamSetB);
    }

    public static PrivateKeyData encodeKey(SecretKeyBase secretKeyBase) throws IOException {
        return encodeKeyWithAttributes(secretKeyBase, null);
    }

    public static PrivateKeyData encodeKeyWithAttributes(SecretKeyBase secretKeyBase, org.bouncycastle.asn1.ASN1Set attributes) throws IOException {
        byte[] keyBytes;
        if (secretKeyBase instanceof RsaKey) {
            RsaPrivateCrtKey rsaKey = (RsaPrivateCrtKey) secretKeyBase;
            return new PrivateKeyData(new AlgorithmId(PkcsOids.rsaEncryption, org.bouncycastle.asn1.DERNull.INSTANCE), new RsaPrivateKeyStructure(rsaKey.getModulus(), rsaKey.getPublicExponent(), rsaKey.getPrivateExponent(), rsaKey.getP(), rsaKey.getQ(), rsaKey.getDP(), rsaKey.getDQ(), rsaKey.getQInv()), attributes);
        } else if (secretKeyBase instanceof DsaPrivateKey) {
            DsaPrivateKey dsaKey = (DsaPrivateKey) secretKeyBase;
            BigIntegerTriple dsaParams = dsaKey.getParameters();
            return new PrivateKeyData(new AlgorithmId(X9Oids.idDsa, new DsaParameterStructure(dsaParams.getP(), dsaParams.getQ(), dsaParams.getG())), new org.bouncycastle.asn1.ASN1Integer(dsaKey.getX()), attributes);
        } else if (secretKeyBase instanceof EcPrivateKey) {
            EcPrivateKey ecKey = (EcPrivateKey) secretKeyBase;
            EcDomainParams domainParams = ecKey.getParameters();
            EcAlgorithmParams algorithmParams;
            BigInteger order;
            // Without domain parameters the algorithm parameters are a null value, and the bit
            // length used below is that of the private value itself.
            if (domainParams == null) {
                EcAlgorithmParams nullParams = new EcAlgorithmParams(org.bouncycastle.asn1.DERNull.INSTANCE);
                order = ecKey.getD();
                algorithmParams = nullParams;
            } else {
                if (domainParams instanceof GostDomainParams) {
                    GostDomainParams gostParams = (GostDomainParams) domainParams;
                    DigestAlgorithmId gostAlgorithmParams = new DigestAlgorithmId(gostParams.getPublicKeyParamSet(), gostParams.getDigestParamSet(), gostParams.getEncryptionParamSet());
                    boolean contains = algorithmOids.contains(gostAlgorithmParams.getDigestAlgorithm());
                    int keySize = 32;
                    org.bouncycastle.asn1.ASN1ObjectIdentifier algorithm;
                    if (contains) {
                        algorithm = CommonOids.gost2001;
                    } else {
                        // Above 256 bits the 512-bit 2012 OID and a 64-byte key are used;
                        // otherwise the 256-bit OID with 32 bytes.
                        boolean isLongKey = ecKey.getD().bitLength() > 256;
                        algorithm = isLongKey ? Gost2012Oids.gost2012_512 : Gost2012Oids.gost2012_256;
                        if (isLongKey) {
                            keySize = 64;
                        }
                    }
                    keyBytes = new byte[keySize];
                    writeFixedBytes(keyBytes, keyBytes.length, 0, ecKey.getD());
                    // GOST keys are a fixed-length little-endian octet string; this path passes no
                    // attributes.
                    return new PrivateKeyData(new AlgorithmId(algorithm, gostAlgorithmParams), new i0(keyBytes));
                } else if (domainParams instanceof NamedEcDomainParams) {
                    algorithmParams = new EcAlgorithmParams(((NamedEcDomainParams) domainParams).getName());
                } else {
                    // Explicit parameters embed the generator in uncompressed form.
                    algorithmParams = new EcAlgorithmParams(new EcParametersStructure(domainParams.getCurve(), new EcPointStructure(domainParams.getG(), false), domainParams.getN(), domainParams.getH(), domainParams.getSeed()));
                }
                order = domainParams.getN();
            }
            int bitLength = order.bitLength();
            PointMultiplier multiplier = new PointMultiplier();
            // The public point G·d is recomputed and stored uncompressed alongside the private
            // value.
            ECPoint publicPoint = multiplier.multiply(domainParams.getG(), ecKey.getD());
            return new PrivateKeyData(new AlgorithmId(X9Oids.idEcPublicKey, algorithmParams), new EcPrivateKeyStructure(bitLength, ecKey.getD(), new org.bouncycastle.asn1.DERBitString(publicPoint.getEncoded(false)), algorithmParams), attributes);
        } else if (secretKeyBase instanceof X448PrivateKey) {
            X448PrivateKey x448Key = (X448PrivateKey) secretKeyBase;
            // Montgomery and Edwards keys also carry their encoded public key.
            return new PrivateKeyData(new AlgorithmId(EdOids.x448), new i0(((X448PrivateKey) secretKeyBase).getEncoded()), attributes, x448Key.getPublicKey().getEncoded());
        } else if (secretKeyBase instanceof X25519PrivateKey) {
            X25519PrivateKey x25519Key = (X25519PrivateKey) secretKeyBase;
            return new PrivateKeyData(new AlgorithmId(EdOids.x25519), new i0(((X25519PrivateKey) secretKeyBase).getEncoded()), attributes, x25519Key.getPublicKey().getEncoded());
        } else if (secretKeyBase instanceof Ed448PrivateKey) {
            Ed448PrivateKey ed448Key = (Ed448PrivateKey) secretKeyBase;
            return new PrivateKeyData(new AlgorithmId(EdOids.ed448), new i0(((Ed448PrivateKey) secretKeyBase).getEncoded()), attributes, ed448Key.getPublicKey().getEncoded());
        } else if (secretKeyBase instanceof Ed25519PrivateKey) {
            Ed25519PrivateKey ed25519Key = (Ed25519PrivateKey) secretKeyBase;
            return new PrivateKeyData(new AlgorithmId(EdOids.ed25519), new i0(((Ed25519PrivateKey) secretKeyBase).getEncoded()), attributes, ed25519Key.getPublicKey().getEncoded());
        } else {
            // Any other key type is rejected.
            throw new IOException("key parameters not recognized");
        }
    }

    // Writes the value little-endian into a fixed number of bytes
    public static void writeFixedBytes(byte[] target, int length, int offset, BigInteger value) {
        // toByteArray is big-endian two's complement and may carry a leading zero sign byte.
        byte[] byteArray = value.toByteArray();
        // Shorter values are left-padded with zeros; longer ones keep only their lowest length
        // bytes, dropping e.g. the sign byte of a 256-bit value that came out as 33 bytes.
        if (byteArray.length < length) {
            byte[] padded = new byte[length];
            System.arraycopy(byteArray, 0, padded, length - byteArray.length, byteArray.length);
            byteArray = padded;
        }
        int index = 0;
        // Example: 0x0102 with length 4 pads to 00 00 01 02 and writes 02 01 00 00. The target
        // needs offset plus length bytes.
        while (index != length) {
            target[offset + index] = byteArray[(byteArray.length - 1) - index];
            index++;
        }
    }
}
