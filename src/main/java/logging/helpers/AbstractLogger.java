/*
 * Base for the serializable loggers; its toString prints the runtime class name followed by the
 * logger name in parentheses.
 */
package logging.helpers;

import logging.Logger;

public abstract class AbstractLogger extends SerializableLogger implements Logger {
    public AbstractLogger() {
    }

    public abstract String getName();

    public String toString() {
        return this.getClass().getName() + "(" + this.getName() + ")";
    }
}
