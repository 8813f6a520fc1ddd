/*
 * Extends ExtensionBase; the nested helper's isExtension forwards to
 * ExtensionBase.Defaults.isExtension.
 */
package app.core;

public interface Extensions extends ExtensionBase {

    abstract class ExtensionsHelper {

        public static boolean isExtension(Extensions extension) {
            return ExtensionBase.Defaults.isExtension(extension);
        }
    }
}
