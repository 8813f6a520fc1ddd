/*
 * Pairs a security category with key bytes whose length must equal SecurityCategories.getKeySize
 * for that category. A mismatched length throws IllegalArgumentException before any field is set,
 * and getKey returns ByteArrays.clone of the stored bytes.
 */
package app.core;

public final class CategoryKey extends SecretKeyBase {
    public int     securityCategory;
    public byte[]  keyBytes;

    public CategoryKey(int securityCategory, byte[] keyBytes) {
        super(true);
        if (keyBytes.length != SecurityCategories.getKeySize(securityCategory)) {
            throw new IllegalArgumentException("invalid key size for security category");
        }

        this.securityCategory = securityCategory;
        this.keyBytes = ByteArrays.clone(keyBytes);
    }

    public int getSecurityCategory() {
        return this.securityCategory;
    }

    public byte[] getKey() {
        return ByteArrays.clone(keyBytes);
    }
}
