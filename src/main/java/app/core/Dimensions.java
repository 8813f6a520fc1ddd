package app.core;

/**
 * Boxed Integers, so a JSON key that is absent stays null instead of 0.
 */
public final class Dimensions {

    @JsonKey("width")
    public Integer width;

    @JsonKey("height")
    public Integer height;
}
