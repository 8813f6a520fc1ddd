/*
 * Pairs key data: getPublicKey returns the SubjectPublicKeyInfo passed first to the constructor,
 * and getPrivateKey returns the PrivateKeyInfo passed second.
 */
package app.core;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class ParsedKeyPair {
  public final SubjectPublicKeyInfo privateKey;

  public final PrivateKeyInfo publicKey;

  public ParsedKeyPair(SubjectPublicKeyInfo publicKeyData, PrivateKeyInfo privateKeyData) {
    this.privateKey = publicKeyData;
    this.publicKey = privateKeyData;
  }

  public PrivateKeyInfo getPrivateKey() {
    return this.publicKey;
  }

  public SubjectPublicKeyInfo getPublicKey() {
    return this.privateKey;
  }
}
