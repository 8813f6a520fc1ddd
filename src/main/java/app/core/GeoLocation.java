/*
 * Gson-mapped altitude, latitude and longitude; each Double stays null when its JSON key is
 * absent.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

public final class GeoLocation {

    @SerializedName("altitude")
    public Double altitude;

    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("longitude")
    public Double longitude;
}
