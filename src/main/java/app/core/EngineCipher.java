/*
 * Each instance wraps its own newly created b object from Bouncy Castle's engines package.
 */
package app.core;

public class EngineCipher extends BlockCipherWrapper {
   public EngineCipher() {
      super(new org.bouncycastle.crypto.engines.b());
   }
}
