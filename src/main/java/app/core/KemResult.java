/*
 * A destroyable result holding an encapsulation and its shared secret.
 */
package app.core;

import javax.security.auth.Destroyable;

public interface KemResult extends Destroyable {
    byte[] getEncapsulation();

    byte[] getSecret();
}
