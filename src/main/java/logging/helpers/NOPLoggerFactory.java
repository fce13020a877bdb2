/*
 * Factory that ignores the requested name and always returns the shared no-op logger.
 */
package logging.helpers;

import logging.Logger;
import vendor.logging.LoggerFactory;

public class NOPLoggerFactory implements LoggerFactory {
    public NOPLoggerFactory() {
    }

    public Logger getLogger(String name) {
        return NOPLogger.INSTANCE;
    }
}
