package app.core;

/**
 * Adds nothing to Lockable. DefaultImpls just forwards to Lockable's static default.
 */
public interface ManagedItem extends Lockable {
    // Static form of the inherited default implementation.
    abstract class DefaultImpls {
        public static boolean isAllowed(ManagedItem managedItem) {
            return Lockable.DefaultImpls.isAllowed(managedItem);
        }
    }
}
