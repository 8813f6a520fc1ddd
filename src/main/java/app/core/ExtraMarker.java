/*
 * An empty abstract class with no members, usable only as a superclass.
 */
package app.core;

public abstract class ExtraMarker {}
