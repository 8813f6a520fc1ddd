package app.core;

/**
 * Declares no members; it only gives subclasses a common supertype.
 */
public abstract class BillingRequestBase {
}
