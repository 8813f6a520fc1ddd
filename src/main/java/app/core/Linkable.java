/*
 * Declares one method through which implementers report their length in bytes.
 */
package app.core;

public interface Linkable {
    int getByteLength();
}
