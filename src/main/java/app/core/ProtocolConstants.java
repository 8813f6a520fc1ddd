/*
 * Final class with no members, constants or code.
 */
package app.core;

public final class ProtocolConstants {}
