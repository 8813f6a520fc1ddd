/*
 * An abstract base type that adds no members of its own to AbstractCommon.
 */
package app.core;

public abstract class BaseDataSource extends AbstractCommon {
}
