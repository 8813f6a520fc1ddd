/*
 * Concrete PlaceholderBase subclass with only an empty constructor.
 */
package app.core;

final class Placeholder3 extends PlaceholderBase {
    public Placeholder3() {
    }
}
