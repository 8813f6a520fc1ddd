/*
 * Builds the WorkGenerationalId for a WorkSpec from its id and generation number.
 */
package app.core;

import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpec;
import kotlin.jvm.internal.Intrinsics;

public abstract class Converters {
    public static final WorkGenerationalId toPair(WorkSpec workRecord) {
        // A null record fails here, and the reported name is the receiver marker.
        Intrinsics.checkNotNullParameter(workRecord, "<this>");
        return new WorkGenerationalId(workRecord.id, workRecord.getGeneration());
    }
}
