/*
 * Decides which sync account types are enabled. It reads a hex flags value from the app's
 * preferences and checks the account type's bit in it. Each supported type name maps to one bit,
 * and a type is allowed only when its bit is set in the stored value. Loading the class also sets
 * the SyncItemDb folder marker and works out the preference key, so both happen the first time
 * this class is touched. The sync, backup and restore checks always return true.
 */
package app.core;

import com.cylenex.autosync.util.AppContext;

import com.cylenex.autosync.sync.SyncItemDb;

import java.util.HashMap;
import kotlin.jvm.internal.Intrinsics;
import kotlin.TuplesKt;
import kotlin.text.Charsets;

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

    /**
     * Each provider name maps to a distinct single bit. Lookups are case-sensitive, and a name
     * that is not in the map is never allowed.
     */
    public static final HashMap<String, Integer> PROVIDER_FLAGS = kotlin.collections.MapsKt.hashMapOf(
            TuplesKt.to("Automation", AUTOMATION),
            TuplesKt.to("GoogleDrive", GOOGLE_DRIVE),
            TuplesKt.to("OneDrive", ONEDRIVE),
            TuplesKt.to("Dropbox", DROPBOX),
            TuplesKt.to("Box", BOX),
            TuplesKt.to("MEGA", MEGA),
            TuplesKt.to("pCloud", PCLOUD),
            TuplesKt.to("YandexDisk", YANDEX_DISK),
            TuplesKt.to("Nextcloud", NEXTCLOUD),
            TuplesKt.to("WebDAV", WEB_DAV),
            TuplesKt.to("SMB", SMB),
            TuplesKt.to("FTP", FTP)
    );
    public static final String prefKey;
    static {
        // Each step appends to the marker set by the step before it, so the four pieces must keep
        // this order.
        SyncItemDb.Companion.setFolderMarker("E");
        SyncItemDb.Companion.setFolderMarker(SyncItemDb.Companion.getFolderMarker() + "5");
        SyncItemDb.Companion.setFolderMarker(SyncItemDb.Companion.getFolderMarker() + "T");
        SyncItemDb.Companion.setFolderMarker(SyncItemDb.Companion.getFolderMarker() + "H");
        byte[] decodedKey = StringCodec.decode(new String(new byte[] {0x6b, 0x62,0x6a, (byte)0x65, 0x6b, (byte) 0x72,0x73, 0x37, 0x6b, 0x76, 0x68, 0x65,  0x79, 0x74, 0x32, 0x64, 0x6a, 0x6e, 0x70, 0x75, 0x67, 0x74, 0x32, 0x65, 0x69, 0x75}
        , Charsets.UTF_8));
        Intrinsics.checkNotNullExpressionValue(decodedKey, "decode(...)");
        // The preference key is worked out once, at class load, by passing the embedded bytes
        // through StringCodec.decode.
        prefKey = new String(decodedKey, Charsets.UTF_8);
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

    /**
     * A stored value of the form prefix-x-6 parses 6 as 0x6, which sets the GoogleDrive and
     * OneDrive bits. OneDrive then gives 0x4 & 0x6 = 0x4, which equals its flag, so it is allowed.
     * Dropbox gives 0x8 & 0x6 = 0, so it is not.
     */
    public boolean isProviderAllowed(String accountType) {
        Intrinsics.checkNotNullParameter(accountType, "accountType");
        final Integer maybeFlag = PROVIDER_FLAGS.get(accountType);
        if (maybeFlag != null) {
            final int flag = maybeFlag;
            String cryptKey = AppContext.getPreferences().getString(prefKey, null);
            if (cryptKey == null) {
                cryptKey = "";
            }
            // A missing preference becomes the empty string, so no x is found and the result is
            // false. An x as the last character is also rejected, because nothing follows it.
            final int xInd = kotlin.text.StringsKt.lastIndexOf(cryptKey, "x", kotlin.text.StringsKt.getLastIndex(cryptKey), false);
            if (xInd >= 0 && xInd < cryptKey.length() - 1) {
                String encryptedPasswordHex = cryptKey.substring(xInd + 1);
                Intrinsics.checkNotNullExpressionValue(encryptedPasswordHex, "substring(...)");
                try {
                    // Hex that is not valid, or that exceeds Integer.MAX_VALUE, such as FFFFFFFF,
                    // throws. The exception is swallowed, so the method returns false instead.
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
