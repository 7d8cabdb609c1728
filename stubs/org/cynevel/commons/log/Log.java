// Stand-in for the maker's own org.cynevel.commons library (not served by any registry): only the
// members this project calls, over java.util.logging.
package org.cynevel.commons.log;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void debug(String pattern, Object... args) {
        log(Level.FINE, null, pattern, args);
    }

    public void info(String pattern, Object... args) {
        log(Level.INFO, null, pattern, args);
    }

    public void warn(String message, Throwable e) {
        log(Level.WARNING, e, message);
    }

    public void error(String pattern, Object... args) {
        log(Level.SEVERE, null, pattern, args);
    }

    public void error(Throwable e, String pattern, Object... args) {
        log(Level.SEVERE, e, pattern, args);
    }

    public void error(Throwable e) {
        log(Level.SEVERE, e, String.valueOf(e));
    }

    private void log(Level level, Throwable e, String pattern, Object... args) {
        if (logger.isLoggable(level)) {
            String message = args.length == 0 ? pattern : MessageFormat.format(pattern, args);
            logger.log(level, message, e);
        }
    }
}
