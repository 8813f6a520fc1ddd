package app.core;

/**
 * Boxed Doubles, so each coordinate may be null.
 */
public final class GeoLocation {

    @JsonName("altitude")
    public Double altitude;

    @JsonName("latitude")
    public Double latitude;

    @JsonName("longitude")
    public Double longitude;
}
