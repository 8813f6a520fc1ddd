/*
 * Base for events that carry a correlation id, which must be non-null at construction and on every
 * later set, plus an event type fixed at construction.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class CorrelatedEvent implements gH {

    public String correlationId;

    /**
     * Marked transient, so Java serialization and Gson's default settings leave it out of
     * serialized output.
     */
    public final transient int eventType;

    public CorrelatedEvent(int i, String correlationId) {
        Intrinsics.checkNotNullParameter(correlationId, "correlationId");
        this.eventType = i;
        this.correlationId = correlationId;
    }

    public abstract int getEventType();

    public final String getCorrelationId() {
        return this.correlationId;
    }

    @Override // tt.gH
    public boolean isRecoverable() {
        return gH.a.a(this);
    }

    public final void setCorrelationId(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.correlationId = str;
    }
}
