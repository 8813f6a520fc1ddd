/*
 * Static bridge that gives Java callers WrappedBase's default isWrapped implementation.
 */
package app.core;

public interface Wrapped extends WrappedBase {
    public abstract static class Helper {
        public static boolean isWrapped(Wrapped obj) {
            return WrappedBase.DefaultImpls.isWrapped(obj);
        }
    }
}
