package logging.helpers;

public class NOPLogger extends AbstractLogger {
    /**
     * One shared instance serves every name; every call below discards its input.
     */
    public static final NOPLogger INSTANCE = new NOPLogger();

    protected NOPLogger() {
    }

    public String getName() {
        return "NOP";
    }

    public final void info(String s) {
    }

    public final void info(String s, Object o) {
    }

    public final void info(String s, Object o, Object o1) {
    }

    public final void info(String s, Throwable throwable) {
    }

    public final void info(String s, Object... objects) {
    }

    public final void debug(String s) {
    }
}
