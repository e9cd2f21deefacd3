/*
 * Builds the bracketed text that InputConversionEngine parses, recursing into array elements and
 * map entries so that nested values print in the same form.
 */
package org.galvirio.ccs.utilities.conv;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Text forms of configuration values, read back by {@link InputConversionEngine}.
 */
public final class TypeUtils {

    private TypeUtils() {
    }

    /**
     * Arrays print as "[1,2,3]", maps as "[min:13,max:41]", anything else as String.valueOf.
     */
    public static String stringify(Object value) {
        if (value != null && value.getClass().isArray()) {
            StringJoiner items = new StringJoiner(",", "[", "]");
            // Array.get boxes primitive elements, so int[]{1,2} prints as "[1,2]".
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(stringify(Array.get(value, i)));
            }
            return items.toString();
        }
        if (value instanceof Map) {
            StringJoiner items = new StringJoiner(",", "[", "]");
            // Entries appear in the map's own iteration order. Items are not quoted, so an item
            // whose text holds a comma does not read back as one item.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                items.add(stringify(entry.getKey()) + ":" + stringify(entry.getValue()));
            }
            return items.toString();
        }
        // null prints as "null".
        return String.valueOf(value);
    }
}
