/*
 * Checks that CachingLoggerFactory hands back one cached logger per name, and that the logger
 * forwards calls only after a delegate is set on it through SubstitutableLogger.
 */
package logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import logging.helpers.CachingLoggerFactory;
import logging.helpers.SubstitutableLogger;
import org.junit.Test;

public class LoggingTest {

    @Test
    public void aLoggerByNameLogsThroughItsDelegate() {
        CachingLoggerFactory factory = new CachingLoggerFactory();
        Logger logger = factory.getLogger("sync");
        // A second lookup by the same name must return the very same instance, so a delegate set
        // later reaches every holder of that logger.
        assertSame(logger, factory.getLogger("sync"));
        assertEquals("sync", logger.getName());

        // Nothing records this call, because no delegate is set yet; the final list check expects
        // only the two later lines.
        logger.info("dropped before a delegate is set");
        List<String> lines = new ArrayList<>();
        ((SubstitutableLogger) logger).setDelegate(new Logger() {
            public String getName() { return "recording"; }
            public void info(String msg) { lines.add(msg); }
            public void info(String msg, Object arg) { lines.add(msg + arg); }
            public void info(String msg, Object arg1, Object arg2) { lines.add(msg + arg1 + arg2); }
            public void info(String msg, Throwable throwable) { lines.add(msg + throwable.getMessage()); }
            public void info(String msg, Object... args) { lines.add(msg + args.length); }
            public void debug(String msg) { lines.add("debug " + msg); }
        });
        // The one-argument info overload is picked here, so the delegate appends the argument to
        // the message: "rows: " plus 3 gives "rows: 3".
        logger.info("rows: ", 3);
        logger.debug("done");
        assertEquals(List.of("rows: 3", "debug done"), lines);
        // Only the name "sync" was requested, twice, so the factory's cache must hold exactly one
        // logger.
        assertEquals(1, factory.getLoggers().size());
    }
}
