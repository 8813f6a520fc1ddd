/*
 * Gson-mapped size; boxed Integers stay null when JSON omits a field.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

public final class Dimensions {

    @SerializedName("width")
    public Integer width;

    @SerializedName("height")
    public Integer height;
}
