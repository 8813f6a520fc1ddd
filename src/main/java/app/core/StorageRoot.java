/*
 * Describes a storage volume by name and path, backed by either an Android StorageVolume or a bare
 * volume uuid, and builds the intent that asks the user to grant folder-tree access to it. getUuid
 * prefers the explicit uuid and otherwise asks the volume.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageVolume;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class StorageRoot {
    @Nullable
    public String name;
    @Nullable
    public String path;
    @Nullable
    public String uuid;
    public boolean usesUuid;

    @Nullable
    public final StorageVolume storageVolume;

    /**
     * No uuid is stored here; getUuid takes it from the volume.
     */
    public StorageRoot(@NonNull String name, @Nullable String path, @NonNull StorageVolume storageVolume) {
        this.name = name;
        this.path = path;
        this.storageVolume = storageVolume;
    }

    /**
     * Create a StorageRoot from a volume uuid, without a StorageVolume.
     */
    public StorageRoot(@NonNull String name, @NonNull String path, @NonNull String uuid) {
        this.name = name;
        this.path = path;
        this.uuid = uuid;
        this.usesUuid = true;
        storageVolume = null;
    }

    @Nullable
    public final Intent openTreeIntent() {
        // API 29 and later use the volume's document-tree intent, and earlier levels use its
        // whole-volume access intent.
        if (storageVolume != null && Build.VERSION.SDK_INT >= 29) {
            return storageVolume.createOpenDocumentTreeIntent();
        } else if (storageVolume != null) {
            return storageVolume.createAccessIntent(null);
        } else if (getUuid() != null) {
            Uri treeUri = Uri.parse("content://com.android.externalstorage.documents/tree/" + getUuid() + "%3A/document/" + getUuid() + "%3A");
            return new Intent("android.intent.action.OPEN_DOCUMENT_TREE").putExtra("android.provider.extra.INITIAL_URI", treeUri);
        } else {
            return null;
        }
    }


    public static final class Companion {
    }

    @NonNull
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final String getPath() {
        return this.path;
    }

    @Nullable
    public final String getUuid() {
        return this.uuid != null ? this.uuid : (this.storageVolume != null ? this.storageVolume.getUuid() : null);
    }

    public final boolean getUsesUuid() {
        return this.usesUuid;
    }

    public final void setUsesUuid(boolean usesUuid) {
        this.usesUuid = usesUuid;
    }
}
