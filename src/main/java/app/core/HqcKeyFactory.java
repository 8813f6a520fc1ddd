/*
 * Key factory for HQC keys from the BouncyCastle post-quantum provider, turning encoded specs into
 * BC HQC key objects and back. Decoding runs from the engine methods through generatePrivate and
 * generatePublic, which the AsymmetricKeyInfoConverter interface also exposes, so both paths build
 * keys the same way. Only PKCS#8 for private keys and X.509 SubjectPublicKeyInfo for public keys
 * are supported; anything else raises InvalidKeySpecException or InvalidKeyException.
 */
package app.core;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import org.bouncycastle.jcajce.provider.util.AsymmetricKeyInfoConverter;
import org.bouncycastle.pqc.jcajce.provider.hqc.BCHQCPrivateKey;
import org.bouncycastle.pqc.jcajce.provider.hqc.BCHQCPublicKey;

public class HqcKeyFactory extends KeyFactorySpi implements AsymmetricKeyInfoConverter {
    @Override // java.security.KeyFactorySpi
    public PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof PKCS8EncodedKeySpec) {
            // Any parse or construction failure is rewrapped with only its toString as the
            // message, so the original exception is not chained as a cause.
            try {
                return generatePrivate(PrivateKeyInfo.getInstance(org.bouncycastle.asn1.ASN1Primitive.fromByteArray(((PKCS8EncodedKeySpec) keySpec).getEncoded())));
            } catch (Exception e) {
                throw new InvalidKeySpecException(e.toString());
            }
        }
        // A null keySpec fails the instanceof test and then throws NullPointerException here from
        // getClass.
        throw new InvalidKeySpecException("Unsupported key specification: " + keySpec.getClass() + ".");
    }

    @Override
    // java.security.KeyFactorySpi
    public PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof X509EncodedKeySpec) {
            try {
                return generatePublic(SubjectPublicKeyInfo.getInstance(((X509EncodedKeySpec) keySpec).getEncoded()));
            } catch (Exception e) {
                throw new InvalidKeySpecException(e.toString());
            }
        }
        // Unlike the private path, this message uses the spec's string form, so a null spec yields
        // a message ending in null rather than a NullPointerException.
        throw new InvalidKeySpecException("Unknown key specification: " + keySpec + ".");
    }

    @Override
    // java.security.KeyFactorySpi
    public final KeySpec engineGetKeySpec(Key key, Class cls) throws InvalidKeySpecException {
        if (key instanceof BCHQCPrivateKey) {
            // isAssignableFrom accepts only PKCS8EncodedKeySpec or its subclasses: asking for
            // EncodedKeySpec or KeySpec falls through to the final throw.
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(cls)) {
                return new PKCS8EncodedKeySpec(key.getEncoded());
            }
        } else {
            if (!(key instanceof BCHQCPublicKey)) {
                throw new InvalidKeySpecException("Unsupported key type: " + key.getClass() + ".");
            }
            if (X509EncodedKeySpec.class.isAssignableFrom(cls)) {
                return new X509EncodedKeySpec(key.getEncoded());
            }
        }
        throw new InvalidKeySpecException("Unknown key specification: " + cls + ".");
    }

    @Override // java.security.KeyFactorySpi
    public final Key engineTranslateKey(Key key) throws InvalidKeyException {
        if (key instanceof BCHQCPrivateKey) {
            return key;
        }
        if (key instanceof BCHQCPublicKey) {
            return key;
        }
        throw new InvalidKeyException("Unsupported key type");
    }

    @Override
    public PrivateKey generatePrivate(PrivateKeyInfo privateKeyData) throws IOException {
        return new BCHQCPrivateKey(privateKeyData);
    }

    @Override
    public PublicKey generatePublic(SubjectPublicKeyInfo publicKeyData) throws IOException {
        return new BCHQCPublicKey(publicKeyData);
    }
}
