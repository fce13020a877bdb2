/*
 * Declares the logging calls the helpers implement: a name, info in several argument shapes, and
 * debug.
 */
package logging;

public interface Logger {

    String getName();
    void info(String msg);

    void info(String msg, Object arg);

    void info(String msg, Object arg1, Object arg2);

    void info(String msg, Throwable throwable);

    void info(String msg, Object... args);

    void debug(String msg);

}
