/*
 * Declares a lookup of a Joda DateTimeZone by ID and a listing of the available zone IDs.
 */
package app.core;

import java.util.Set;

import org.joda.time.DateTimeZone;

public interface TimeZoneProvider {
    DateTimeZone getZone(String id);

    Set getAvailableZoneIds();
}
