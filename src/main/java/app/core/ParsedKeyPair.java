package app.core;

public class ParsedKeyPair {
  public final PublicKeyData privateKey;

  public final PrivateKeyData publicKey;

  /**
   * Field privateKey holds the public data and field publicKey the private data; the getters
   * return each by its type.
   */
  public ParsedKeyPair(PublicKeyData publicKeyData, PrivateKeyData privateKeyData) {
    this.privateKey = publicKeyData;
    this.publicKey = privateKeyData;
  }

  public PrivateKeyData getPrivateKey() {
    return this.publicKey;
  }

  public PublicKeyData getPublicKey() {
    return this.privateKey;
  }
}
