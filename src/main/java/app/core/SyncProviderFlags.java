package app.core;

import com.cylenex.autosync.sync.SyncItemDb;

import java.util.HashMap;

/**
 * Checks which account types are enabled by the flags value stored in the preferences.
 */
public final class SyncProviderFlags {
    public static final SyncProviderFlags Instance = new SyncProviderFlags();

    private static final int AUTOMATION       = 0x0001;
    private static final int GOOGLE_DRIVE     = 0x0002;
    private static final int ONEDRIVE         = 0x0004;
    private static final int DROPBOX          = 0x0008;
    private static final int BOX              = 0x0010;
    private static final int MEGA             = 0x0020;
    private static final int PCLOUD           = 0x0040;
    private static final int YANDEX_DISK      = 0x0080;
    private static final int NEXTCLOUD        = 0x0100;
    private static final int WEB_DAV          = 0x0200;
    private static final int SMB              = 0x0400;
    private static final int FTP              = 0x0800;

    public static final HashMap<String, Integer> PROVIDER_FLAGS = kotlin.collections.w.j(
            PairUtils.pairOf("Automation", AUTOMATION),
            PairUtils.pairOf("GoogleDrive", GOOGLE_DRIVE),
            PairUtils.pairOf("OneDrive", ONEDRIVE),
            PairUtils.pairOf("Dropbox", DROPBOX),
            PairUtils.pairOf("Box", BOX),
            PairUtils.pairOf("MEGA", MEGA),
            PairUtils.pairOf("pCloud", PCLOUD),
            PairUtils.pairOf("YandexDisk", YANDEX_DISK),
            PairUtils.pairOf("Nextcloud", NEXTCLOUD),
            PairUtils.pairOf("WebDAV", WEB_DAV),
            PairUtils.pairOf("SMB", SMB),
            PairUtils.pairOf("FTP", FTP)
    );
    public static final String prefKey;
    static {
        SyncItemDb.Companion.setFolderMarker("E");
        SyncItemDb.Companion.setFolderMarker(SyncItemDb.Companion.getFolderMarker() + "5");
        SyncItemDb.Companion.setFolderMarker(SyncItemDb.Companion.getFolderMarker() + "T");
        SyncItemDb.Companion.setFolderMarker(SyncItemDb.Companion.getFolderMarker() + "H");
        byte[] decodedKey = Base64Codec.decode(new String(new byte[] {0x6b, 0x62,0x6a, (byte)0x65, 0x6b, (byte) 0x72,0x73, 0x37, 0x6b, 0x76, 0x68, 0x65,  0x79, 0x74, 0x32, 0x64, 0x6a, 0x6e, 0x70, 0x75, 0x67, 0x74, 0x32, 0x65, 0x69, 0x75}
        , TextCharsets.DEFAULT));
        gJ.e(decodedKey, "decode(...)");
        prefKey = new String(decodedKey, TextCharsets.DEFAULT);
    }

    public boolean isSyncSupported() {
        return true;
    }

    public boolean isBackupSupported() {
        return true;
    }

    public boolean isRestoreSupported() {
        return true;
    }

    public boolean isProviderAllowed(String accountType) {
        gJ.f(accountType, "accountType");
        final Integer maybeFlag = PROVIDER_FLAGS.get(accountType);
        if (maybeFlag != null) {
            final int flag = maybeFlag;
            String cryptKey = AppContextHolder.INSTANCE.getPreferences().getString(prefKey, null);
            if (cryptKey == null) {
                cryptKey = "";
            }
            final int xInd = kotlin.text.i.i0(cryptKey, "x", 0, false, 6, null);
            if (xInd >= 0 && xInd < cryptKey.length() - 1) {
                String encryptedPasswordHex = cryptKey.substring(xInd + 1);
                gJ.e(encryptedPasswordHex, "substring(...)");
                try {
                    final int encryptedPasswordFlags = Integer.valueOf(encryptedPasswordHex, 16);
                    final int result = encryptedPasswordFlags & flag;
                    if (result == flag) {
                        return true;
                    }

                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }
}
