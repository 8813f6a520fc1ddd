/*
 * Returns the text after a file name's last dot.
 */
package app.core;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;

abstract class FileUtils {
    // Extension without leading dot, or empty string if file has no extension
    public static String getExtension(File file) {
        Intrinsics.checkNotNullParameter(file, "<this>");
        String fileName = file.getName();
        Intrinsics.checkNotNullExpressionValue(fileName, "getName(...)");
        // For example, archive.tar.gz gives gz, .bashrc gives bashrc, and README, which has no
        // dot, gives the empty fallback.
        return kotlin.text.StringsKt.substringAfterLast(fileName, '.', "");
    }
}
