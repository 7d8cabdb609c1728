// Stand-in for the maker's own org.cynevel.commons library (not served by any registry).
package org.cynevel.commons.log;

public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        return new Log(clazz.getName());
    }
}
