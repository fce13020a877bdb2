/*
 * A named placeholder logger that forwards each call to a delegate set later, sending output to
 * the no-op logger until then. The delegate field is volatile, so a delegate set on one thread is
 * seen by calls made on other threads. Equality and hashing use only the name, matching how the
 * caching factory keys its map.
 */
package logging.helpers;

import logging.Logger;

public class SubstitutableLogger implements Logger {
    private volatile Logger realInstance;
    private final String nameToBeSubstituted;

    public SubstitutableLogger(String name) {
        this.nameToBeSubstituted = name;
    }

    public String getName() {
        return this.nameToBeSubstituted;
    }

    public void setDelegate(Logger delegate) {
        // Passing null returns the logger to no-op behaviour; a new delegate replaces the old one
        // for all later calls.
        this.realInstance = delegate;
    }

    public void info(String msg) {
        this.getDelegate().info(msg);
    }

    public void info(String msg, Object arg) {
        this.getDelegate().info(msg, arg);
    }

    public void info(String msg, Object arg1, Object arg2) {
        this.getDelegate().info(msg, arg1, arg2);
    }

    public void info(String msg, Throwable throwable) {
        this.getDelegate().info(msg, throwable);
    }

    public void info(String msg, Object... args) {
        this.getDelegate().info(msg, args);
    }

    // Falls back to the no-op logger until a delegate is set
    Logger getDelegate() {
        return this.realInstance != null ? this.realInstance : NOPLogger.INSTANCE;
    }

    public void debug(String msg) {
        getDelegate().debug(msg);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && SubstitutableLogger.class == o.getClass()) {
            // Reached only for the exact class SubstitutableLogger; a subclass instance never
            // equals one, even with the same name.
            SubstitutableLogger that = (SubstitutableLogger) o;
            return this.nameToBeSubstituted.equals(that.nameToBeSubstituted);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.nameToBeSubstituted.hashCode();
    }
}
