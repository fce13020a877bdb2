/*
 * Hands out one SubstitutableLogger per name, creating it on first request and keeping it in a
 * concurrent map. Every caller asking for the same name gets the same object until clear() empties
 * the map.
 */
package logging.helpers;

import logging.Logger;
import vendor.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CachingLoggerFactory implements LoggerFactory {
    final ConcurrentMap<String, SubstitutableLogger> loggers = new ConcurrentHashMap();

    public CachingLoggerFactory() {
    }

    public Logger getLogger(String name) {
        SubstitutableLogger logger = this.loggers.get(name);
        if (logger == null) {
            SubstitutableLogger newInstance = new SubstitutableLogger(name);
            // putIfAbsent settles a race between threads: if another thread stored a logger for
            // this name first, that instance is returned and the new one is dropped.
            logger = this.loggers.putIfAbsent(name, newInstance);
            if (logger == null) {
                logger = newInstance;
            }
        }

        return logger;
    }

    public void clear() {
        this.loggers.clear();
    }

    public List<SubstitutableLogger> getLoggers() {
        // Returns a copy, so later additions or a clear() do not change a list already handed out.
        return new ArrayList(this.loggers.values());
    }
}
