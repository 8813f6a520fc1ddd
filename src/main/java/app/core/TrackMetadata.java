/*
 * Gson-mapped holder for audio track metadata, each field bound to a JSON key of the same name by
 * SerializedName. Boxed types let a missing key stay null rather than becoming 0 or false.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

public final class TrackMetadata {

  @SerializedName("title")
  public String title;
  @SerializedName("artist")
  public String artist;
  @SerializedName("album")
  public String album;
  @SerializedName("duration")
  public Long duration;
  @SerializedName("track")
  public Long track;
  @SerializedName("trackCount")
  public Long trackCount;
  /**
   * The disc fields are Integer while the track counts are Long, so a disc value beyond int range
   * fails to parse.
   */
  @SerializedName("disc")
  public Integer disc;
  @SerializedName("discCount")
  public Integer discCount;
  @SerializedName("albumArtist")
  public String albumArtist;
  @SerializedName("composers")
  public String composers;
  @SerializedName("copyright")
  public String copyright;
  @SerializedName("year")
  public Long year;
  @SerializedName("genre")
  public String genre;
  @SerializedName("hasDrm")
  public Boolean hasDrm;
  @SerializedName("isVariableBitrate")
  public Boolean isVariableBitrate;
  @SerializedName("bitrate")
  public Long bitrate;
}
