/*
 * List with extra ByteString appending, raw element access, a plain-list view and mutable copying.
 */
package app.core;

import androidx.datastore.preferences.protobuf.ByteString;

import java.util.List;

public interface ProtoList extends List {
    void addByteString(ByteString byteString);

    List asJavaList();

    Object getRaw(int i);

    ProtoList mutableCopy();
}
