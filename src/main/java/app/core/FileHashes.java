/*
 * Gson fills the two hash strings from JSON. The getters expose them under several names, three
 * for sha1Hash and two for quickXorHash, and they return null when a field was absent.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

/**
 * Graph hashes of a file: SHA-1 is the primary hash, QuickXorHash the secondary one that Graph
 * accounts are compared by.
 */
public class FileHashes {
    @SerializedName("sha1Hash") private String sha1Hash;
    @SerializedName("quickXorHash") private String quickXorHash;

    public String getSha1Hash() { return sha1Hash; }
    public String getSha1() { return sha1Hash; }
    public String getQuickXorHash() { return quickXorHash; }
    public String getPrimaryHash() { return sha1Hash; }
    public String getSecondaryHash() { return quickXorHash; }
}
