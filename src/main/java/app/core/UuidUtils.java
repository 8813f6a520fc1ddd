/*
 * Returns a new random version-4 UUID in its standard 36-character text form with hyphens.
 */
package app.core;

import java.util.UUID;

public abstract class UuidUtils {

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }
}
