// Stand-in for androidx.renderscript's RSRuntimeException: the failure its classes report.
package androidx.renderscript;

public class RSRuntimeException extends RuntimeException {
    public RSRuntimeException(String message) {
        super(message);
    }
}
