/*
 * One entry of a directory listing, given by its path and a directory flag, from which the shown
 * label and icon id are derived; the path ".." stands for the parent entry.
 */
package app.core;

import com.cylenex.autosync.util.AppContext;

public class DirectoryItem {
    public String path;
    public boolean isDirectory;

    public DirectoryItem() {
        this(null, false);
    }

    public DirectoryItem(String path, boolean isDirectory) {
        this.path = path;
        this.isDirectory = isDirectory;
    }

    public CharSequence getDisplayName() {
        if(path == null) return null;

        if ("..".equals(path)) {
            // The localized label is parsed as HTML, so markup in the string resource is rendered.
            String s = AppContext.get().getString(StringResources.parent_directory);
            return androidx.core.text.HtmlCompat.fromHtml(s, 0);
            }

        String name = FolderPairRegistry.pathUtils.getFileName(path);
        // a path without a name part is shown whole
        if (FolderPairRegistry.pathUtils.parse(path).getName().length() == 0) {
            return path;
            }
        return name;
        }

    public int getIconRes() {
        // ".." is tested first, so the parent entry gets its own icon even when isDirectory is
        // true.
        if ("..".equals(path)) return StringIds.ic_parent;
        if (isDirectory) return StringIds.ic_folder;
        return StringIds.ic_file;
        }
}
