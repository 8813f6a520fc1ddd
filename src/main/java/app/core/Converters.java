package app.core;

public abstract class Converters {
    /**
     * Pairs the record's id with its generation.
     */
    public static final WorkIdPair toPair(WorkRecord workRecord) {
        Checks.checkNotNullParameter(workRecord, "<this>");
        return new WorkIdPair(workRecord.id, workRecord.getGeneration());
    }
}
