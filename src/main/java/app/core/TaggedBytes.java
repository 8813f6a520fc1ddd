package app.core;

public class TaggedBytes {
    public byte[] bytes;
    public int tag;

    public TaggedBytes(byte[] bytes, int tag) {
        this.bytes = j6.i(bytes);
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getBytes() {
        return j6.i(bytes);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TaggedBytes)) {
            return false;
        }

        TaggedBytes taggedBytes = (TaggedBytes) obj;

        // Tags are checked first, and the bytes are compared only when the tags match.
        if (taggedBytes.tag != this.tag) {
            return false;
        }

        return j6.d(this.bytes, taggedBytes.bytes);
    }

    @Override
    public int hashCode() {
        return this.tag ^ j6.H(this.bytes);
    }
}
