/*
 * Extends Iterator with a peek method beside next, both returning Object.
 */
package app.core;

import java.util.Iterator;

public interface PeekableIterator extends Iterator {
	@Override
	Object next();

	Object peek();
}
