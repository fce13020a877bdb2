/*
 * Static helpers that print warnings and exceptions to standard error, and find the class that
 * called into this code by walking the stack of classes.
 */
package logging.helpers;

public final class LoggerUtil {
    private static final LoggerUtil.StackInspector callerResolver = new LoggerUtil.StackInspector();

    private LoggerUtil() {
    }

    public static Class<?> getCallerClass() {
        Class<?>[] trace = callerResolver.getClassContext();
        String thisClassName = LoggerUtil.class.getName();

        int i;
        // Scans for the first stack entry named after this class; if none matches, i ends at
        // trace.length and the method throws.
        for (i = 0; i < trace.length && !thisClassName.equals(trace[i].getName()); ++i) {
        }

        // The caller sits two frames above this class
        if (i < trace.length && i + 2 < trace.length) {
            // For a stack such as StackInspector, LoggerUtil, A, B, i is 1 and B, the class whose
            // code called A, is returned.
            return trace[i + 2];
        } else {
            throw new IllegalStateException("Failed to find org.slf4j.helpers.Util or its caller in the stack; this should not happen");
        }
    }

    public static final void printWarning( String msg) {
        System.err.println("SLF4J: " + msg);
    }

    public static final void printException( String msg,  Throwable t) {
        System.err.println(msg);
        System.err.println("Reported exception:");
        // A null t throws NullPointerException here, after the two lines above have printed.
        t.printStackTrace();
    }

    // Exposes the protected call stack of SecurityManager
    private static final class StackInspector extends SecurityManager {
        private StackInspector() {
        }

        protected Class<?>[] getClassContext() {
            return super.getClassContext();
        }
    }
}
