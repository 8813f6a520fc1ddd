/*
 * Abstract subclass of AbstractBase that adds no members of its own.
 */
package app.core;

public abstract class AbstractCommon extends AbstractBase {
}
