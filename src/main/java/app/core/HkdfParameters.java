package app.core;

import org.bouncycastle.crypto.DerivationParameters;

public class HkdfParameters implements DerivationParameters {

  public final byte[] ikm;
  public final boolean skipExpand;
  public final byte[] salt;
  public final byte[] info;

  public HkdfParameters(
      byte[] ikm,
      boolean skipExpand,
      byte[] salt,
      byte[] info) {
    if (ikm == null) {
      throw new IllegalArgumentException("IKM (input keying material) should not be null");
    }

    this.ikm = ByteArrays.copy(ikm);
    this.skipExpand = skipExpand;

    // Null and empty salt are both stored as null, so callers cannot tell them apart afterwards.
    if (salt == null || salt.length == 0) {
      this.salt = null;
    } else {
      this.salt = ByteArrays.copy(salt);
    }

    // A null info becomes an empty array, so the info field is never null.
    if (info == null) {
      this.info = new byte[0];
    } else {
      this.info = ByteArrays.copy(info);
    }
  }

  public HkdfParameters(
      byte[] ikm,
      byte[] salt,
      byte[] info) {
    // skipExpand defaults to false here.
    this(ikm, false, salt, info);
  }

  public byte[] getIkm() {
    return ByteArrays.copy(ikm);
  }

  public byte[] getInfo() {
    return ByteArrays.copy(info);
  }

  public byte[] getSalt() {
    return ByteArrays.copy(salt);
  }

  public boolean isSkipExpand() {
    return skipExpand;
  }
}
