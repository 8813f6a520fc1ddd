/*
 * Empty interface declaring no methods; implementing it adds no behavior.
 */
package app.core;

public interface Marker4 {}
