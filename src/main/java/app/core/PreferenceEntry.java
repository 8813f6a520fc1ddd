/*
 * Holds an immutable pairing of a non-null string key with an optional Long value, with
 * value-based equality. A boolean can be given instead of a number and is stored as 1 or 0, so a
 * true flag equals an entry built with 1L.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class PreferenceEntry {
   public final String key;
   public final Long value;

   public PreferenceEntry(String key, Long value) {
      super();
      Intrinsics.checkNotNullParameter(key, "key");
      this.key = key;
      this.value = value;
   }

   public PreferenceEntry(String key, boolean flag) {
      this(key, Long.valueOf(flag ? 1L : 0L));
      Intrinsics.checkNotNullParameter(key, "key");
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PreferenceEntry)) {
         return false;
      } else {
         PreferenceEntry entry = (PreferenceEntry)other;
         if (!Intrinsics.areEqual(this.key, entry.key)) {
            return false;
         } else {
            // The comparison is null-aware, so two entries with the same key and null values are
            // equal.
            return Intrinsics.areEqual(this.value, entry.value);
         }
      }
   }

   public final String getKey() {
      return this.key;
   }

   public final Long getValue() {
      return this.value;
   }

   @Override
   public int hashCode() {
      int keyHash = this.key.hashCode();
      Long value = this.value;
      int valueHash;
      if (value == null) {
         valueHash = 0;
      } else {
         valueHash = value.hashCode();
      }

      // The key hash is weighted by 31 and added to the value hash, which is 0 for null: key "a"
      // (97) with value 1 gives 3008.
      return keyHash * 31 + valueHash;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Preference(key=");
      builder.append(this.key);
      builder.append(", value=");
      builder.append(this.value);
      builder.append(')');
      return builder.toString();
   }
}
