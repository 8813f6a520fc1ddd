package app.core;

public abstract class RemoteFileInfo {
   public abstract long getModifiedTime();

   public abstract String getPath();

   public abstract String getParentFolder();

   public abstract long getSize();

   public abstract String getName();

   /**
    * Defaults to the modification time (getModifiedTime).
    */
   public long getSize2() {
      return this.getModifiedTime();
   }

   public abstract boolean isDirectory();

   public boolean isVisible() {
      return true;
   }

   public String getHash() {
      return null;
   }

   /**
    * Defaults to the content hash, which is null unless a subclass overrides getHash.
    */
   public String getRev() {
      return this.getHash();
   }
}
