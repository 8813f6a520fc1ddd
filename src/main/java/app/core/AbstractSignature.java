/*
 * Base for a key-exchange step that records the transport, algorithm, key name and copies of the
 * message and session id in init, and keeps the digest given at construction. Subclasses serialize
 * those values through toBuffer and must fill signature and publicKey, which getH and getHostKey
 * return.
 */
package app.core;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.util.Arrays;

import net.schmizz.sshj.common.Buffer;
import net.schmizz.sshj.transport.Transport;
import net.schmizz.sshj.transport.digest.Digest;
import net.schmizz.sshj.transport.kex.KeyExchange;

public abstract class AbstractSignature implements KeyExchange
{

    public Transport engine;
    public String algorithm;
    public String keyName;
    public byte[] message;
    public byte[] sessionId;
    public final Digest hash;
    public byte[] signature;
    public PublicKey publicKey;

    public AbstractSignature(final Digest h)
    {
        hash = h;
    }

    @Override
    public PublicKey getHostKey()
    {
        return publicKey;
    }

    @Override
    public void init(final Transport sshe, final String algo, final String alias, final byte[] msgLocal, final byte[] sessionIdLocal)
        throws InvalidAlgorithmParameterException, InvalidKeyException
    {
        engine = sshe;
        algorithm = algo;
        keyName = alias;
        // Both arrays are copied, so later changes to the caller's arrays do not reach toBuffer; a
        // null argument throws NullPointerException here.
        message = Arrays.copyOf(msgLocal, msgLocal.length);
        sessionId = Arrays.copyOf(sessionIdLocal, sessionIdLocal.length);
    }

    @Override
    public byte[] getH()
    {
        // Returns a copy, so signature has to be set by a subclass before this runs.
        return Arrays.copyOf(signature, signature.length);
    }

    protected Buffer.PlainBuffer toBuffer()
    {
        return new Buffer.PlainBuffer()
            .putString(keyName)
            .putString(algorithm)
            .putString(sessionId)
            .putString(message);
    }

    @Override
    public Digest getHash()
    {
        return hash;
    }

}
