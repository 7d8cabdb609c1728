// Stand-in for the maker's own org.cynevel.commons library (not served by any registry), over
// commons-lang3.
package org.cynevel.commons.lang.reflect;

import java.lang.reflect.Method;

import org.apache.commons.lang3.reflect.MethodUtils;

public class MethodTool {
    public static Method getMatchingAccessibleMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes) {
        return MethodUtils.getMatchingAccessibleMethod(clazz, methodName, parameterTypes);
    }
}
