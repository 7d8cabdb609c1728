// Stand-in for the maker's own org.cynevel.commons library (not served by any registry), over
// commons-lang3.
package org.cynevel.commons.lang;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

public class SerializationTool {
    public static byte[] serialize(Serializable object) {
        return SerializationUtils.serialize(object);
    }

    public static Object deserialize(byte[] data) {
        return SerializationUtils.deserialize(data);
    }
}
