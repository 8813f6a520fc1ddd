/*
 * Gson fills both fields from the named JSON keys; a key the response lacks leaves its field null.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

/**
 * Graph file facet.
 */
public class ItemFileInfo {
    @SerializedName("mimeType") private String mimeType;
    @SerializedName("hashes") private FileHashes hashes;

    public String getMimeType() { return mimeType; }
    public FileHashes getHashes() { return hashes; }
}
