/*
 * Receives each resource the REST client parses from a listing and appends it to the caller's list
 * as a YandexRemoteEntry; when foldersOnly is set, non-directory items are skipped. One list is
 * shared across paged calls, so items accumulate.
 */
package com.cylenex.yandex;

import com.yandex.disk.rest.ResourcesHandler;
import com.yandex.disk.rest.json.Resource;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ItemCollector extends ResourcesHandler {
    final boolean foldersOnly;

    final ArrayList list;

    ItemCollector(boolean foldersOnly, ArrayList list) {
        this.foldersOnly = foldersOnly;
        this.list = list;
    }

    @Override
    public void handleItem(Resource item) {
        Intrinsics.checkNotNullParameter(item, "item");

        if (this.foldersOnly && !item.isDir()) {
            return;
        } else {
            this.list.add(YandexRemoteEntry.factory.create(item));
        }
    }
}
