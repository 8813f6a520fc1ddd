package app.core;

/**
 * Declares no members; subclasses share only this common supertype.
 */
public abstract class EmptyBase3 {
}
