/*
 * Exposes a shared map of product versions, keyed by product name.
 */
package app.core;

import com.google.android.play.core.internal.ag;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Keeps track of which product version is being used.
 */
public abstract class PlatformVersions {

  private static final String JAVA_PRODUCT_IDENTIFIER = "java";

  private static final int PLATFORM_VERSION = 20002;

  public static final Map<String, Integer> versions;

  static {
    new HashSet<>(Arrays.asList("native", "unity"));
    versions = new HashMap<>();
    new ag("PlayCoreVersion");
  }

  /**
   * Each call writes the fixed PLATFORM_VERSION under the java key, then returns the same shared
   * mutable map. Changes a caller makes to that map are seen by every other caller.
   */
  public static synchronized Map<String, Integer> getVersions() {
    versions.put(JAVA_PRODUCT_IDENTIFIER, Integer.valueOf(PLATFORM_VERSION));

    return versions;
  }

}
