/*
 * Declares one package-private operation turning unencrypted private key bytes into a
 * ParsedKeyPair.
 */
package app.core;

interface ByteTransformer {
    ParsedKeyPair transform(byte[] unencryptedPrivateKey);
}
