/*
 * Converts SPHINCS+ keys between encoded key specs and Bouncy Castle key objects for the JCA key
 * factory. Private keys are read from PKCS#8 bytes and public keys from X.509 bytes, both through
 * the converter methods, which wrap the parsed key data in BCSPHINCSPlus key classes.
 * engineGetKeySpec goes the other way, returning each key's encoding in the matching spec, and
 * engineTranslateKey passes through only keys already of those classes.
 */
package app.core;

import androidx.datastore.GiWt.lzVISyPOiULPdW;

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

import org.bouncycastle.jcajce.provider.util.AsymmetricKeyInfoConverter;
import org.bouncycastle.pqc.jcajce.provider.sphincsplus.BCSPHINCSPlusPrivateKey;
import org.bouncycastle.pqc.jcajce.provider.sphincsplus.BCSPHINCSPlusPublicKey;

public class SphincsPlusKeyFactory extends KeyFactorySpi implements AsymmetricKeyInfoConverter {
    @Override  // java.security.KeyFactorySpi
    public PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        // Any other spec type falls through to the exception below.
        if(keySpec instanceof PKCS8EncodedKeySpec) {
            byte[] encoded = ((PKCS8EncodedKeySpec)keySpec).getEncoded();
            try {
                // The bytes are parsed as an ASN.1 structure first, then turned into private key
                // data for the converter.
                return this.generatePrivate(PrivateKeyData.getInstance(org.bouncycastle.asn1.ASN1Primitive.fromByteArray(encoded)));
            }
            catch(Exception e) {
                // Any parse or construction failure is reported as an invalid key spec carrying
                // the cause's text.
                throw new InvalidKeySpecException(e.toString());
            }
        }
        throw new InvalidKeySpecException("Unsupported key specification: " + keySpec.getClass() + ".");
    }

    @Override  // java.security.KeyFactorySpi
    public PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        if(keySpec instanceof X509EncodedKeySpec) {
            byte[] encoded = ((X509EncodedKeySpec)keySpec).getEncoded();
            try {
                // The raw encoding is handed straight to the public key data parser.
                return this.generatePublic(PublicKeyData.getInstance(encoded));
            }
            catch(Exception e) {
                throw new InvalidKeySpecException(e.toString());
            }
        }
        throw new InvalidKeySpecException(lzVISyPOiULPdW.YRjPU + keySpec + ".");
    }

    @Override  // java.security.KeyFactorySpi
    public final KeySpec engineGetKeySpec(Key key, Class keySpecClass) throws InvalidKeySpecException {
        // A private key only yields a PKCS#8 spec and a public key only an X.509 spec; any other
        // requested spec class reaches the final exception.
        if((key instanceof BCSPHINCSPlusPrivateKey)) {
            if(PKCS8EncodedKeySpec.class.isAssignableFrom(keySpecClass)) {
                return new PKCS8EncodedKeySpec(key.getEncoded());
            }
        }
        else {
            if(!(key instanceof BCSPHINCSPlusPublicKey)) {
                throw new InvalidKeySpecException("Unsupported key type: " + key.getClass() + ".");
            }
            if(X509EncodedKeySpec.class.isAssignableFrom(keySpecClass)) {
                return new X509EncodedKeySpec(key.getEncoded());
            }
        }
        throw new InvalidKeySpecException("Unknown key specification: " + keySpecClass + ".");
    }

    @Override  // java.security.KeyFactorySpi
    public final Key engineTranslateKey(Key key) throws InvalidKeyException {
        // Keys of these classes are returned as they are, not copied or re-encoded.
        if(key instanceof BCSPHINCSPlusPrivateKey || key instanceof BCSPHINCSPlusPublicKey) {
            return key;
        }
        throw new InvalidKeyException("Unsupported key type");
    }

    @Override  // org.bouncycastle.jcajce.provider.util.AsymmetricKeyInfoConverter
    public PrivateKey generatePrivate(PrivateKeyData keyInfo) throws IOException {
        // Wraps the parsed key data in a Bouncy Castle SPHINCS+ private key.
        return new BCSPHINCSPlusPrivateKey(keyInfo);
    }

    @Override  // org.bouncycastle.jcajce.provider.util.AsymmetricKeyInfoConverter
    public PublicKey generatePublic(PublicKeyData keyInfo) throws IOException {
        return new BCSPHINCSPlusPublicKey(keyInfo);
    }
}
