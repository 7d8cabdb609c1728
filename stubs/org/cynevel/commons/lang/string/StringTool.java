// Stand-in for the maker's own org.cynevel.commons library (not served by any registry), over
// commons-lang3.
package org.cynevel.commons.lang.string;

import org.apache.commons.lang3.StringUtils;

public class StringTool {
    public static boolean isBlank(String value) {
        return StringUtils.isBlank(value);
    }
}
