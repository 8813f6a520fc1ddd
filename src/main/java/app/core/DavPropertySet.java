/*
 * Holds a set of WebDAV property names with no duplicates. It accepts only DavPropertyName items,
 * and its iterator walks the same backing set.
 */
package app.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DavPropertySet extends DavPropertyBase implements Iterable {
    public static Logger2 LOG = LoggerFactory.getLogger(DavPropertySet.class);
    /**
     * Because this is a HashSet, a name equal to one already stored is rejected, and the add
     * methods then return false.
     */
    public final Set properties = new HashSet();

    public DavPropertySet() {
    }

    /**
     * Static accessor the inner iterator uses to reach the enclosing set.
     */
    public static Set getProperties(DavPropertySet set) {
        return set.properties;
    }

    @Override
    public boolean addEntry(DavPropertyItem item) {
        // Other item types are logged at debug level and refused without an exception.
        if (item instanceof DavPropertyName) {
            return this.addPropertyName((DavPropertyName) item);
        } else {
            LOG.debug("DavPropertyName object expected. Found: " + item.getClass().toString());
            return false;
        }
    }

    @Override
    public Collection getEntries() {
        // Returns the live backing set, not a copy, so changes made through it change this object.
        return this.properties;
    }

    public boolean addNamedProperty(String name, Namespace namespace) {
        DavPropertyName propertyName = DavPropertyName.create(name, namespace);
        return this.properties.add(propertyName);
    }

    public boolean addPropertyName(DavPropertyName propertyName) {
        return this.properties.add(propertyName);
    }

    @Override
    public PropertyIteratorType iterator() {
        return new PropertyIterator();
    }

    @Override
    public boolean isEmpty() {
        return this.properties.isEmpty();
    }

    private class PropertyIterator implements PropertyIteratorType {
        /**
         * The iterator is bound to the set when the iterator is created, and remove() deletes from
         * the real property set.
         */
        public Iterator iterator = getProperties(DavPropertySet.this).iterator();

        public PropertyIterator() {
        }

        @Override
        public DavPropertyName next() {
            return (DavPropertyName) this.iterator.next();
        }

        @Override
        public boolean hasNext() {
            return this.iterator.hasNext();
        }

        @Override
        public void remove() {
            this.iterator.remove();
        }
    }
}
