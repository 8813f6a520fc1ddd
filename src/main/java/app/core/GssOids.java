package app.core;

/**
 * Holds shared object identifiers as static constants.
 */
public abstract class GssOids {
    // SPNEGO mechanism OID
    public static final AsnObjectId spnegoOid = new AsnObjectId("1.3.6.1.5.5.2");
}
