package vendor.logging;

import logging.Logger;

/**
 * Hands out loggers by name.
 */
public interface LoggerFactory {

    Logger getLogger(String name);
}
