/*
 * Gson fills these fields from the JSON keys named in SerializedName, and the class has only
 * getters, so instances are read-only after parsing. nextExpectedRanges keeps each range as an
 * unparsed string.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * A Graph upload session: where to PUT the chunks, until when, and which ranges are still missing.
 */
public class UploadSession {
    @SerializedName("uploadUrl") private String uploadUrl;
    @SerializedName("expirationDateTime") private Date expirationDateTime;
    @SerializedName("nextExpectedRanges") private List<String> nextExpectedRanges;

    public String getUploadUrl() { return uploadUrl; }
    public Date getExpirationDateTime() { return expirationDateTime; }
    public List<String> getNextExpectedRanges() { return nextExpectedRanges; }
}
