/*
 * Holds the properties read from one storage volume and derives display values from them: a label,
 * an icon and, where the platform allows, an intent that asks the user to open the volume. The
 * wrapped StorageVolume can be null, as for the internal-storage fallback entry, and then the
 * intent and UUID are null too.
 */
package com.cylenex.autosync.util;

import android.content.Intent;
import android.os.Build;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.cylenex.autosync.R;

public class StorageVolumeInfo {
    private String description;
    private String path;
    private boolean primary;
    private boolean removable;
    private String state;
    /**
     * Null for the fallback entry built without a system volume; each method that uses it checks
     * for null first.
     */
    private StorageVolume volume;

    StorageVolumeInfo(String description, String path, boolean primary, boolean removable, String state, StorageVolume volume) {
        this.description = description;
        this.path = path;
        this.primary = primary;
        this.removable = removable;
        this.state = state;
        this.volume = volume;
    }

    /**
     * Creates Intent to open storage volume
     *
     * @return intent or null if there is no volume or the device API level does not support
     * handling storage volumes through Intents
     */
    public Intent createOpenIntent() {
        // Q and later get the document-tree intent; N through P get the access intent with no
        // directory name; below N there is none.
        if (volume != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return volume.createOpenDocumentTreeIntent();
        }
        if (volume != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return volume.createAccessIntent(null);
        }
        return null;
    }

    public CharSequence getLabel() {
        // Primary volumes always show the internal-storage label, whatever their description says.
        if (isPrimary()) return AppContext.get().getString(R.string.storage_internal);

        String uuid = getUuid();
        if (TextUtils.isEmpty(uuid)) return getDescription();

        // Shorten long UUIDs to their first and last three characters
        int length = uuid.length();
        // A UUID of nine characters or fewer is shown whole; a ten-character one such as
        // 0123456789 becomes 012...789.
        if (length > 9) {
            uuid = uuid.substring(0, 3) + "..." + uuid.substring(length - 3, length);
        }

        return uuid;
    }

    public int getIconResId() {
        return isPrimary() ? R.drawable.ic_settings_phone : R.drawable.ic_settings_sd_card_24dp;
    }

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }

    public String getState() {
        return state;
    }

    public String getUuid() {
        // This is null below Android N or without a wrapped volume, which makes getLabel fall back
        // to the description.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && volume != null ? volume.getUuid() : null;
    }

    public boolean isPrimary() {
        return primary;
    }

    @Override
    public String toString() {
        // Remove leading '/'
        return getPath().substring(1);
    }
}
