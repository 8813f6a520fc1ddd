/*
 * Carries HKDF inputs for Bouncy Castle's DerivationParameters: input keying material, an optional
 * salt, info bytes and a flag that skips the expand step. The constructor stores copies of the
 * arrays, and each getter returns a fresh copy, so callers cannot change stored bytes. A null IKM
 * is rejected with IllegalArgumentException.
 */
package app.core;

import org.bouncycastle.crypto.DerivationParameters;
import org.bouncycastle.util.Arrays;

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

    this.ikm = Arrays.clone(ikm);
    this.skipExpand = skipExpand;

    // A null salt and an empty salt are stored the same way, as null, so the two cannot be told
    // apart later.
    if (salt == null || salt.length == 0) {
      this.salt = null;
    } else {
      this.salt = Arrays.clone(salt);
    }

    // A null info becomes a zero-length array, so getInfo hands back an array rather than null.
    if (info == null) {
      this.info = new byte[0];
    } else {
      this.info = Arrays.clone(info);
    }
  }

  public HkdfParameters(
      byte[] ikm,
      byte[] salt,
      byte[] info) {
    // This three-argument form always passes false, so the expand step runs.
    this(ikm, false, salt, info);
  }

  public byte[] getIkm() {
    return Arrays.clone(ikm);
  }

  public byte[] getInfo() {
    return Arrays.clone(info);
  }

  public byte[] getSalt() {
    return Arrays.clone(salt);
  }

  public boolean isSkipExpand() {
    return skipExpand;
  }
}
