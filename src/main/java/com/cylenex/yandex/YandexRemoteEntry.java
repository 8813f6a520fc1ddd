/*
 * Adapts a Yandex Disk REST Resource to the app's RemoteFileInfo view. Each getter reads hash,
 * name, modified time, size or the directory flag from the wrapped resource on every call, with
 * nothing cached. Entries are built through factory.create, which rejects a null resource before
 * wrapping it.
 */
package com.cylenex.yandex;

import com.yandex.disk.rest.json.Resource;

import java.io.File;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.core.RemoteFileInfo;

public final class YandexRemoteEntry extends RemoteFileInfo {

    public static final Companion factory = new Companion(null);
    private Resource resource;

    /**
     * The marker argument is ignored; this only forwards to the private constructor so the
     * companion factory can build entries.
     */
    public YandexRemoteEntry(Resource resource, DefaultConstructorMarker defaultConstructorMarker) {
        this(resource);
    }

    private YandexRemoteEntry(Resource resource) {
        this.resource = resource;
    }

    @Override
    public String getHash() {
        return resource.getMd5();
    }

    @Override
    public String getName() {
        String name = resource.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        return name;
    }

    @Override
    public long getModifiedTime() {
        return resource.getModified().getTime();
    }

    @Override
    public String getParentFolder() {
        // Derived from getPath, so a path of /Photos/a.jpg gives /Photos; a path with no parent
        // yields null and the check below then throws.
        String parent = new File(getPath()).getParent();
        Intrinsics.checkNotNull(parent);
        return parent;
    }

    @Override
    public String getPath() {
        String path = resource.getPath().getPath();
        Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
        return path;
    }

    @Override
    public long getSize() {
        return resource.getSize();
    }

    @Override
    public boolean isDirectory() {
        return resource.isDir();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final YandexRemoteEntry create(Resource resource) {
            Intrinsics.checkNotNullParameter(resource, "resource");
            return new YandexRemoteEntry(resource, null);
        }
    }
}
