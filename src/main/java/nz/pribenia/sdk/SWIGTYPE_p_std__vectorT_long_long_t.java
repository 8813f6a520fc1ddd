/*
 * Carries only a native address in swigCPtr, with no ownership tracking or release; getCPtr turns
 * a null wrapper into 0.
 */
package nz.pribenia.sdk;

public class SWIGTYPE_p_std__vectorT_long_long_t {
    private transient long swigCPtr;

    protected SWIGTYPE_p_std__vectorT_long_long_t(long cPtr, boolean futureUse) {
        swigCPtr = cPtr;
    }
  
    protected SWIGTYPE_p_std__vectorT_long_long_t() {
        swigCPtr = 0;
    }
  
    protected static long getCPtr(SWIGTYPE_p_std__vectorT_long_long_t obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
