/*
 * Ties BaseCipher to one engine instance, created fresh for each construction.
 */
package app.core;

public class CipherEngine extends BaseCipher {
   public CipherEngine() {
      super(new org.bouncycastle.crypto.engines.c());
   }
}
