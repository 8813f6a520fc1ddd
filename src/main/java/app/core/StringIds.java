/*
 * Copies drawable and string resource ids from R into constants so code can refer to them through
 * this class. Each constant holds the same int as its R field and is not the resource itself.
 */
package app.core;

/**
 * Resource ids read by the app, aliases of the generated R fields.
 */
public final class StringIds {
    public static final int box = R.drawable.box;
    public static final int ftp = R.drawable.ftp;
    public static final int ftps = R.drawable.ftps;
    public static final int ic_file = R.drawable.ic_file;
    public static final int ic_folder = R.drawable.ic_folder;
    public static final int ic_parent = R.drawable.ic_parent;
    public static final int iconTint = R.drawable.iconTint;
    public static final int legacyUltimateMessage = R.string.legacyUltimateMessage;
    public static final int legacyUltimateTitle = R.string.legacyUltimateTitle;
    public static final int nextcloud = R.drawable.nextcloud;
    public static final int ownCloud = R.drawable.ownCloud;
    public static final int pcloud_label = R.drawable.pcloud_label;
}
