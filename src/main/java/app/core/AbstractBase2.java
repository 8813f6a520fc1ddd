/*
 * Abstract base offering a no-argument constructor plus an overload taking a Kotlin
 * DefaultConstructorMarker that simply delegates to it.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AbstractBase2 {
   public AbstractBase2() {
   }

   public AbstractBase2(DefaultConstructorMarker marker) {
      this();
   }
}
