package app.core;

import java.io.File;

abstract class FileUtils extends FileBase {
    // Extension without leading dot, or empty string if file has no extension
    public static String getExtension(File file) {
        gJ.f(file, "<this>");
        String fileName = file.getName();
        gJ.e(fileName, "getName(...)");
        return kotlin.text.i.K0(fileName, '.', "");
    }
}
