/*
 * Immutable pair of booleans with value equality, built directly or through a chained Builder.
 * Three shared constants cover the both-false, primary-only and secondary-only combinations;
 * both-true has no constant. hashCode gives each of the four combinations a distinct value.
 */
package app.core;

public final class FlagPair {
   public static final FlagPair none;
   public static final FlagPair primaryOnly;
   public static final FlagPair secondaryOnly;
   public final boolean primary;
   public final boolean secondary;

   static {
      none = new Builder().setPrimary(false).setSecondary(false).build();
      primaryOnly = new Builder().setPrimary(true).setSecondary(false).build();
      secondaryOnly = new Builder().setPrimary(false).setSecondary(true).build();
   }

   public FlagPair(boolean primary, boolean secondary) {
      this.primary = primary;
      this.secondary = secondary;
   }

   public boolean isPrimary() {
      return this.primary;
   }

   public boolean isSecondary() {
      return this.secondary;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other != null && FlagPair.class == other.getClass()) {
         FlagPair that = (FlagPair)other;
         return this.primary == that.primary && this.secondary == that.secondary;
      }
      return false;
   }

   @Override
   public int hashCode() {
      int primaryBit;
      if (this.primary) {
         primaryBit = 1;
      } else {
         primaryBit = 0;
      }

      int secondaryBit;
      if (this.secondary) {
         secondaryBit = 1;
      } else {
         secondaryBit = 0;
      }

      // Both false gives 0, secondary only gives 1, primary only gives 31 and both give 32, so no
      // two combinations collide.
      return primaryBit * 31 + secondaryBit;
   }

   /**
    * Mutable builder whose fields start false, so build() with no setters equals none but is a new
    * instance.
    */
   public static class Builder {
      public boolean primary;
      public boolean secondary;

      public Builder() {
      }

      public FlagPair build() {
         return new FlagPair(this.primary, this.secondary);
      }

      public Builder setPrimary(boolean primary) {
         this.primary = primary;
         return this;
      }

      public Builder setSecondary(boolean secondary) {
         this.secondary = secondary;
         return this;
      }
   }
}
