/*
 * Mutable pair of strings compared by value, with null allowed in either slot.
 */
package app.core;

public class StringPair {
   public String first;
   public String second;

   public StringPair(String first, String second) {
      this.first = first;
      this.second = second;
   }

   /**
    * A null string hashes to 1 instead of 0.
    */
   private int hashPart(String value) {
      int hash;
      if (value == null) {
         hash = 1;
      } else {
         hash = value.hashCode();
      }

      return hash;
   }

   /**
    * Two nulls are equal; one null and one non-null are not.
    */
   private boolean equalPart(String x, String y) {
      boolean equal;
      if (x == y) {
         equal = true;
      } else if (x != null && y != null) {
         equal = x.equals(y);
      } else {
         equal = false;
      }

      return equal;
   }

   public String getFirst() {
      return this.first;
   }

   public String getSecond() {
      return this.second;
   }

   @Override
   public boolean equals(Object o) {
      boolean equal = true;
      if (!(o instanceof StringPair)) {
         return false;
      } else {
         StringPair other = (StringPair) o;
         // Comparing against itself skips the field checks.
         if (other != this) {
            equal = this.equalPart(this.first, other.first) && this.equalPart(this.second, other.second);
         }

         return equal;
      }
   }

   @Override
   public int hashCode() {
      // Order matters: the hash is first + 31 × second, so two nulls give 1 + 31 = 32. The fields
      // are public and mutable, so changing them alters this hash for a pair already stored in a
      // hash set.
      return this.hashPart(this.first) + this.hashPart(this.second) * 31;
   }
}
