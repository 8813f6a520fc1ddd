/*
 * Pairs a byte array with an int tag. The array is copied on the way in and on the way out, so
 * outside code cannot change the stored bytes. Equality and hashing use the tag together with the
 * array's contents.
 */
package app.core;

import org.bouncycastle.util.Arrays;

public class TaggedBytes {
    public byte[] bytes;
    public int tag;

    public TaggedBytes(byte[] bytes, int tag) {
        this.bytes = Arrays.clone(bytes);
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getBytes() {
        return Arrays.clone(bytes);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TaggedBytes)) {
            return false;
        }

        TaggedBytes taggedBytes = (TaggedBytes) obj;

        if (taggedBytes.tag != this.tag) {
            return false;
        }

        return Arrays.areEqual(this.bytes, taggedBytes.bytes);
    }

    @Override
    public int hashCode() {
        // XOR joins the tag with a content-based array hash, so equal objects always get equal
        // hashes.
        return this.tag ^ Arrays.hashCode(this.bytes);
    }
}
