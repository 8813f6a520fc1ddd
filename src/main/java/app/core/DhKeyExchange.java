/*
 * The client side of a Diffie-Hellman SSH key exchange. startKeyExchange resets the digest, has
 * the subclass set up the shared dh object through initKeyAgreement, and sends KEXDH_INIT carrying
 * the client's public value. handleKexDhReply then reads the server's reply, derives the shared
 * secret, and hashes the exchange data into the inherited exchangeHash. It checks the server's
 * signature over that hash, and finally checks the host certificate when one is present. The two
 * methods share the inherited dh, digest, hostKey and exchangeHash fields, so the start must run
 * before the reply is handled.
 */
package app.core;

import com.hierynomus.sshj.userauth.certificate.Certificate;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import net.schmizz.sshj.common.Buffer;
import net.schmizz.sshj.common.DisconnectReason;
import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.common.Message;
import net.schmizz.sshj.common.SSHPacket;
import net.schmizz.sshj.common.SSHRuntimeException;
import net.schmizz.sshj.transport.TransportException;

public abstract class DhKeyExchange extends BaseKeyExchange {

    public final Logger2 log = yO.k(getClass());

    public DhKeyExchange(KeyExchangeParams randomSample, KeyExchangeConfig gRoot) {
        super(randomSample, gRoot);
    }

    @Override
    public boolean handleKexDhReply(Message cmd, SSHPacket buffer)
            throws InvalidKeyException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            InvalidKeySpecException,
            TransportException {
        // Any message other than the DH reply aborts the exchange with KEY_EXCHANGE_FAILED.
        if (cmd != Message.KEXDH_31) {
            throw new TransportException(DisconnectReason.KEY_EXCHANGE_FAILED, "Unexpected packet: " + cmd);
        }

        log.debug("Received SSH_MSG_KEXDH_REPLY");
        byte[] Ks;
        byte[] f;
        byte[] sig;
        try {
            // The three fields are read in wire order: host key blob, the server's public value f,
            // then the signature. A truncated packet becomes a TransportException.
            Ks = buffer.readBytes(); /* server public key */
            f = buffer.readBytes(); /* f */
            sig = buffer.readBytes(); /* signature */

            hostKey = new Buffer.PlainBuffer(Ks).readPublicKey();
        } catch (Buffer.BufferException e) {
            throw new TransportException(e);
        }

        // This needs the agreement set up by initKeyAgreement during startKeyExchange. A reply
        // that arrives before the start has no client key to combine with.
        dh.computeSharedSecret(f);

        // The hash input starts from initializedBuffer() and appends K_S, the client value e, the
        // server value f, and the shared secret as an mpint. This order must match the SSH
        // exchange-hash definition, otherwise the server's signature will not verify.
        Buffer.PlainBuffer hashInputBuf =
                (Buffer.PlainBuffer)
                        ((Buffer.PlainBuffer)
                                ((Buffer.PlainBuffer) ((Buffer.PlainBuffer) initializedBuffer().putString(Ks))
                                        .putBytes(dh.getPublicValue())).putBytes(f)).putMPInt(dh.getSharedSecret());

        // Only the readable region, from rpos for available() bytes, is hashed, not the whole
        // backing array.
        digest.update(hashInputBuf.array(), hashInputBuf.rpos(), hashInputBuf.available());

        exchangeHash = digest.digest();

        // Verify the signature
        Signature2 verif = transport.getHostKeyAlgorithm().newSignature();
        // For a certificate host key, the signature is checked against the key inside the
        // certificate, not the certificate itself.
        if (hostKey instanceof Certificate) verif.initVerify(((Certificate) hostKey).getKey());
        else verif.initVerify(hostKey);
        verif.update(exchangeHash, 0, exchangeHash.length);
        if (!verif.verify(sig)) {
            throw new TransportException(DisconnectReason.KEY_EXCHANGE_FAILED, "KeyExchange signature verification failed");
        }

        // The certificate is checked only after the signature has verified, so a bad signature is
        // always reported first.
        verifyCertificate(Ks);
        // Returning true marks the exchange as finished after this single reply.
        return true;
    }

    @Override
    public void startKeyExchange(Session session, String vc, String vs, byte[] cInit, byte[] sInit)
            throws InvalidAlgorithmParameterException, InvalidKeyException {
        // The base start runs first because the digest, dh and transport fields used below are
        // inherited from it.
        super.startKeyExchange(session, vc, vs, cInit, sInit);

        // The digest is reset before any update, so a previous exchange's data cannot leak into
        // the new hash.
        digest.init();

        initKeyAgreement(dh);

        log.debug("Sending SSH_MSG_KEXDH_INIT");
        // The public value is read only after initKeyAgreement has run, so the packet carries the
        // newly generated key.
        session.write((SSHPacket) new SSHPacket(Message.KEXDH_INIT).putBytes(dh.getPublicValue()));
    }

    /**
     * Subclasses prepare the given agreement object, which startKeyExchange passes as dh. This
     * must leave getPublicValue and computeSharedSecret ready to use.
     */
    protected abstract void initKeyAgreement(KeyExchangeParams randomSample)
            throws InvalidAlgorithmParameterException, InvalidKeyException;

    /**
     * Nothing is checked for plain keys, or when the transport config turns certificate
     * verification off. The signature and CA key type strings are used only for logging; if either
     * cannot be parsed it stays null and the check continues.
     */
    private void verifyCertificate(byte[] Ks) throws TransportException {
        if (hostKey instanceof Certificate) {
            if (transport.getConfig().isVerifyHostKeyCertificates()) {
                Certificate<?> cert = (Certificate<?>) hostKey;
                String signatureType = null;
                try {
                    signatureType = new Buffer.PlainBuffer(cert.getSignature()).readString();
                } catch (Buffer.BufferException e) {
                }
                String signatureKeyType = null;
                try {
                    signatureKeyType = new Buffer.PlainBuffer(cert.getSignatureKey()).readString();
                } catch (Buffer.BufferException e) {
                }
                log.debug(
                        "Verifying signature of the key with type {} (signature type {}, CA key type {})",
                        cert.getType(),
                        signatureType,
                        signatureKeyType);

                try {
                    // A non-null reason means the certificate was rejected. Parse and runtime
                    // errors raised during the check are wrapped with the same disconnect reason.
                    String reason = KeyType.CertUtils.verifyHostCertificate(Ks, cert, transport.getRemoteHost());
                    if (reason != null) {
                        throw new TransportException(
                                DisconnectReason.KEY_EXCHANGE_FAILED, "KeyExchange certificate check failed: " + reason);
                    }
                } catch (Buffer.BufferException | SSHRuntimeException e) {
                    throw new TransportException(DisconnectReason.KEY_EXCHANGE_FAILED, "KeyExchange certificate check failed", e);
                }
            }
        }
    }
}
