package app.core;

/**
 * JSON-mapped track fields. All fields are reference types, so each can stay null where a
 * primitive would default to zero or false.
 */
public final class TrackMetadata {

  @JsonName("title")
  public String title;
  @JsonName("artist")
  public String artist;
  @JsonName("album")
  public String album;
  @JsonName("duration")
  public Long duration;
  @JsonName("track")
  public Long track;
  @JsonName("trackCount")
  public Long trackCount;
  @JsonName("disc")
  public Integer disc;
  @JsonName("discCount")
  public Integer discCount;
  @JsonName("albumArtist")
  public String albumArtist;
  @JsonName("composers")
  public String composers;
  @JsonName("copyright")
  public String copyright;
  @JsonName("year")
  public Long year;
  @JsonName("genre")
  public String genre;
  @JsonName("hasDrm")
  public Boolean hasDrm;
  @JsonName("isVariableBitrate")
  public Boolean isVariableBitrate;
  @JsonName("bitrate")
  public Long bitrate;
}
