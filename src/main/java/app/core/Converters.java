package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class Converters {
    /**
     * Pairs the record's id with its generation.
     */
    public static final WorkIdPair toPair(WorkRecord workRecord) {
        Intrinsics.checkNotNullParameter(workRecord, "<this>");
        return new WorkIdPair(workRecord.id, workRecord.getGeneration());
    }
}
