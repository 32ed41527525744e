// Stand-in for the maker's rma.util.logging.MarkingClassLogger: a logger switched on and off by a marker class name.
package rma.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs through the java.util.logging logger named after the marker class, so that a kind of
 * message can be turned on or off in the logging configuration by that name.
 */
public final class MarkingClassLogger {
    private final Logger _logger;

    /** One level of a marking logger: whether it is on, and logging at it. */
    public interface Api {
        boolean isEnabled();

        void log(String message);

        void log(String format, Object... args);
    }

    private MarkingClassLogger(Class<?> marker) {
        _logger = Logger.getLogger(marker.getName());
    }

    public static MarkingClassLogger forMarkingClass(Class<?> marker) {
        return new MarkingClassLogger(marker);
    }

    public Api atFine() {
        return at(Level.FINE);
    }

    public Api atInfo() {
        return at(Level.INFO);
    }

    private Api at(Level level) {
        return new Api() {
            @Override
            public boolean isEnabled() {
                return _logger.isLoggable(level);
            }

            @Override
            public void log(String message) {
                _logger.log(level, message);
            }

            @Override
            public void log(String format, Object... args) {
                _logger.log(level, String.format(format, args));
            }
        };
    }
}
