// Stand-in for the maker's own org.cynevel.commons library (not served by any registry), over
// commons-lang3.
package org.cynevel.commons.lang;

import org.apache.commons.lang3.ClassUtils;

public class ClassTool {
    public static Class<?> getClass(String className) {
        try {
            return ClassUtils.getClass(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
