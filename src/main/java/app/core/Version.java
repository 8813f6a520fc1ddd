/*
 * A four-part version number packed into one int, one byte per part with the first part in the top
 * byte. It is built from that int, from a dotted string or from a Parcel. Strings are padded to
 * four parts before parsing, and a parse failure leaves value 0 and valid false instead of
 * throwing. Ordering compares the packed ints, while equality and hashing use the dotted text plus
 * the valid flag.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

public class Version implements Parcelable, Comparable {
    /**
     * Each constant is a major-only version: 218103808 is 13 shifted into the top byte, so it
     * prints as 13.0.0.0.
     */
    public static final Version VERSION_13 = new Version(218103808);
    public static final Version VERSION_14 = new Version(234881024);
    public static final Version VERSION_15 = new Version(251658240);
    public static final Version VERSION_16 = new Version(268435456);
    public static final Version VERSION_17 = new Version(285212672);
    public static final Version VERSION_18 = new Version(301989888);
    public static final Version VERSION_19 = new Version(318767104);
    public static final int VERSION_14_RAW = VERSION_14.value;
    /**
     * The default is the packed form of 14.0.0.0.
     */
    public static final int DEFAULT_VERSION = VERSION_14_RAW;
    public static final Parcelable.Creator<Version> CREATOR = new Parcelable.Creator<Version>() {
        @Override
        public Version createFromParcel(Parcel parcel) {
            return new Version(parcel);
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };
    public int value;
    public boolean valid;

    @Override
    public int describeContents() {
        return 0;
    }

    public Version(int version) {
        this.value = 0;
        this.valid = false;
        this.value = version;
        this.valid = true;
    }

    public Version(String version) {
        this.value = 0;
        this.valid = false;
        int count = version.length() - version.replace(".", "").length();
        StringBuilder sb = new StringBuilder(version);
        for (int i = count; i < 3; i++) {
            sb.append(".0");
        }
        parseVersion(sb.toString());
    }

    public Version(Parcel parcel) {
        this.value = 0;
        this.valid = false;
        this.value = parcel.readInt();
        // Reads in the same order writeToParcel writes: the int value, then a byte where any
        // non-zero means valid.
        this.valid = parcel.readByte() != 0;
    }

    private void parseVersion(String version) {
        try {
            // value is assigned only when parsing returns, so on failure it keeps the 0 set by the
            // constructor.
            this.value = parseVersionInts(version);
            this.valid = true;
        } catch (Exception e) {
            // Any exception, such as NumberFormatException from an empty part in "1..2", only
            // marks the version invalid.
            this.valid = false;
        }
    }

    // Packs up to four dot-separated numbers into one int, one byte each
    private int parseVersionInts(String str) {
        // Drops every character except digits and dots, so "v1.2-beta" becomes "1.2".
        String digitsAndDots = str.replaceAll("[^\\d.]", "");
        String[] parts = digitsAndDots.split("\\.");
        int result = 0;
        for (int i = 0; i < parts.length && i <= 3; i++) {
            result += Integer.parseInt(parts[i]);
            if (i < parts.length - 1) {
                result <<= 8;
            }
        }
        return result;
    }

    public boolean isAtLeast(Version version) {
        return this.value >= version.value;
    }

    public String versionString() {
        return toString();
    }

    public boolean isValid() {
        return this.valid;
    }

    protected boolean canEqual(Object o) {
        return o instanceof Version;
    }

    @Override
    public int compareTo(Object o) {
        return compareValue((Version) o);
    }

    public int compareValue(Version o) {
        int i = o.value;
        int i2 = this.value;
        if (i == i2) {
            return 0;
        }
        // Returns 1 when this is newer, -1 when older, 0 for equal packed values.
        return i < i2 ? 1 : -1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Version)) {
            return false;
        }
        Version other = (Version) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // Compares the dotted text from toString, and then also requires matching valid flags, so
        // a valid and an invalid instance with the same value differ.
        String string1 = versionString();
        String string2 = other.versionString();
        if (string1 != null ? !string1.equals(string2) : string2 != null) {
            return false;
        }
        return isValid() == other.isValid();
    }

    @Override
    public int hashCode() {
        String string = versionString();
        // Combines the string hash with 59 and adds 79 for valid or 97 for invalid, so versions
        // equal under equals hash the same.
        return (((string == null ? 43 : string.hashCode()) + 59) * 59) + (isValid() ? 79 : 97);
    }

    @Override
    public String toString() {
        String str = String.valueOf((this.value >> 24) % 256);
        for (int i = 2; i >= 0; i--) {
            str = str + "." + String.valueOf((this.value >> (i * 8)) % 256);
        }
        return str;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.value);
        // The flag is written as one byte, 1 or 0, matching the Parcel constructor.
        parcel.writeByte(this.valid ? (byte) 1 : (byte) 0);
    }
}
