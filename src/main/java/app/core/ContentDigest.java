/*
 * Implements a block-wise SHA-256 behind the MessageDigest API. Updates feed one running block
 * digest, and each finished block appends its 32-byte hash to a buffer. Digest then hashes that
 * buffer with a fresh SHA-256 and resets all state, so the instance can be reused.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Dropbox's content hash: the file is cut into 4 MiB blocks, each block is hashed with SHA-256, and
 * the SHA-256 of the concatenated block hashes is the result.
 */
public final class ContentDigest extends MessageDigest {
    private static final int BLOCK_SIZE = 4 * 1024 * 1024;

    private final MessageDigest blockDigest = sha256();
    private final ByteArrayOutputStream blockHashes = new ByteArrayOutputStream();
    private int blockPos;

    public ContentDigest() {
        super("Dropbox-Content-Hash");
    }

    private static MessageDigest sha256() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finishBlock() {
        blockHashes.write(blockDigest.digest(), 0, 32);
        blockPos = 0;
    }

    @Override
    protected void engineUpdate(byte input) {
        // Routed through the array path so block counting lives in one place.
        engineUpdate(new byte[] { input }, 0, 1);
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        while (len > 0) {
            // A full block is closed only when more bytes arrive or at digest time, so no hash of
            // an empty block is ever appended.
            if (blockPos == BLOCK_SIZE) {
                finishBlock();
            }
            int n = Math.min(len, BLOCK_SIZE - blockPos);
            blockDigest.update(input, offset, n);
            blockPos += n;
            offset += n;
            len -= n;
        }
    }

    @Override
    protected byte[] engineDigest() {
        // Example: 10 MiB of input gives blocks of 4, 4 and 2 MiB, so 96 bytes of block hashes are
        // hashed.
        if (blockPos > 0) {
            finishBlock();
        }
        byte[] result = sha256().digest(blockHashes.toByteArray());
        engineReset();
        return result;
    }

    @Override
    protected void engineReset() {
        blockDigest.reset();
        blockHashes.reset();
        blockPos = 0;
    }
}
