/*
 * Empty abstract base class; it adds no fields, methods or constructors beyond Object.
 */
package app.core;

public abstract class AbstractDriver {

}
