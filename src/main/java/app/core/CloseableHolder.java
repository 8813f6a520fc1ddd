/*
 * Keeps AutoCloseable resources under string keys in a CloseableMap, and clear() empties that map
 * before running the onCleared hook.
 */
package app.core;

public abstract class CloseableHolder {
   public final CloseableMap closeables = new CloseableMap();

   public final void putCloseable(String key, AutoCloseable closeable) {
      CloseableMap closeables = this.closeables;
      if (closeables != null) {
         closeables.put(key, closeable);
      }
   }

   /**
    * The map is cleared first, so onCleared runs after the stored entries are gone.
    */
   public final void clear() {
      CloseableMap closeables = this.closeables;
      if (closeables != null) {
         closeables.clear();
      }

      this.onCleared();
   }

   public final AutoCloseable getCloseable(String key) {
      CloseableMap closeables = this.closeables;
      return closeables != null ? closeables.get(key) : null;
   }

   /**
    * Hook run at the end of clear(); empty by default.
    */
   protected void onCleared() {
   }
}
