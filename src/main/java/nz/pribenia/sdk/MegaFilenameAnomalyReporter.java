/*
 * Wraps a native reporter held by address in swigCPtr and forwards anomaly reports to it through
 * megaJNI. swigCMemOwn records whether this wrapper owns the native object; delete releases it at
 * most once, and finalize calls delete when the wrapper is collected. AnomalyType maps the two
 * anomaly kinds to the integers passed across JNI.
 */
package nz.pribenia.sdk;

public class MegaFilenameAnomalyReporter {
    protected MegaFilenameAnomalyReporter(long cPtr, boolean cMemoryOwn) { this.swigCMemOwn = cMemoryOwn; this.swigCPtr = cPtr; }

    /**
     * A null wrapper yields 0, so callers can pass a missing reporter as a zero address.
     */
    protected static long getCPtr(MegaFilenameAnomalyReporter obj) { return (obj == null) ? 0 : obj.swigCPtr; }

    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;


    /**
     * The native delete runs only for a nonzero, owned pointer, and ownership is cleared before
     * it. The pointer is zeroed even when not owned, so a repeated call does nothing.
     */
    protected synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                megaJNI.delete_MegaFilenameAnomalyReporter(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }


    public void anomalyDetected(MegaFilenameAnomalyReporter.AnomalyType type, String localPath, String remotePath) {
        // The type crosses JNI as its integer from swigValue; a null type throws
        // NullPointerException here.
        megaJNI.MegaFilenameAnomalyReporter_anomalyDetected(this.swigCPtr, this, type.swigValue(), localPath, remotePath);
    }

    



    public static final class AnomalyType {
        public final static AnomalyType ANOMALY_NAME_MISMATCH = new AnomalyType("ANOMALY_NAME_MISMATCH", 0);
        public final static AnomalyType ANOMALY_NAME_RESERVED = new AnomalyType("ANOMALY_NAME_RESERVED", 1);
        
        public final int swigValue() {
            return swigValue;
        }
        
        @Override
        public String toString() {
            return swigName;
        }
        
        /**
         * The value is first tried as a direct array index, so 1 returns ANOMALY_NAME_RESERVED at
         * once; otherwise a linear scan runs, and an unmatched value such as 2 throws
         * IllegalArgumentException.
         */
        public static AnomalyType swigToEnum(int swigValue) {
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
                return swigValues[swigValue];
            for (int i = 0; i < swigValues.length; i++)
                if (swigValues[i].swigValue == swigValue)
                    return swigValues[i];
            throw new IllegalArgumentException("No enum " + AnomalyType.class + " with value " + swigValue);
        }
        
        private AnomalyType(String swigName) {
            this.swigName = swigName;
            this.swigValue = swigNext++;
        }
        
        private AnomalyType(String swigName, int swigValue) {
            this.swigName = swigName;
            this.swigValue = swigValue;
            swigNext = swigValue+1;
        }
        
        private AnomalyType(String swigName, AnomalyType swigEnum) {
            this.swigName = swigName;
            this.swigValue = swigEnum.swigValue;
            swigNext = this.swigValue+1;
        }
        
        private static AnomalyType[] swigValues = { ANOMALY_NAME_MISMATCH, ANOMALY_NAME_RESERVED };
        private static int swigNext = 0;
        private final int swigValue;
        private final String swigName;
    }

    @Override
    protected void finalize() {
        delete();
    }
}
