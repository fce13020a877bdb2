/*
 * A stateless logger that discards every message; its shared INSTANCE is what the no-op factory
 * and unset substitutes use.
 */
package logging.helpers;

public class NOPLogger extends AbstractLogger {
    public static final NOPLogger INSTANCE = new NOPLogger();

    protected NOPLogger() {
    }

    public String getName() {
        // With AbstractLogger.toString, this logger prints as logging.helpers.NOPLogger(NOP).
        return "NOP";
    }

    public final void info(String msg) {
    }

    public final void info(String msg, Object arg) {
    }

    public final void info(String msg, Object arg1, Object arg2) {
    }

    public final void info(String msg, Throwable throwable) {
    }

    public final void info(String msg, Object... args) {
    }

    public final void debug(String msg) {
    }
}
