/*
 * Turns the text of a configuration value into a value of a reflected Java type by recursion. Maps
 * and arrays are cut into bracketed items by items, and each item is converted with the key, value
 * or component type, down to String, int/Integer or double/Double. Any other type ends in
 * IllegalArgumentException.
 */
package org.galvirio.ccs.utilities.conv;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts the text of a configuration value to the type of its field: strings, int, double,
 * arrays of these as "[1,2,3]" and maps as "[min:13,max:41]".
 */
public final class InputConversionEngine {

    private InputConversionEngine() {
    }

    public static Object convertArgToType(String arg, Type type) {
        // Only a type whose raw type is exactly Map takes this branch, so a field typed
        // HashMap<K,V> falls through to the final exception.
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == Map.class) {
            Type[] keyAndValue = ((ParameterizedType) type).getActualTypeArguments();
            Map<Object, Object> map = new LinkedHashMap<>();
            for (String item : items(arg)) {
                // The split is at the first colon, so "a:b:c" gives key "a" and value "b:c".
                // "[min:13,max:41]" for Map<String,Integer> gives min=13 then max=41, in the order
                // kept by LinkedHashMap.
                int colon = item.indexOf(':');
                if (colon < 0) {
                    throw new IllegalArgumentException("not a map entry : " + item);
                }
                map.put(convertArgToType(item.substring(0, colon).trim(), keyAndValue[0]),
                        convertArgToType(item.substring(colon + 1).trim(), keyAndValue[1]));
            }
            return map;
        }
        if (type instanceof Class && ((Class<?>) type).isArray()) {
            Class<?> componentType = ((Class<?>) type).getComponentType();
            List<String> items = items(arg);
            // "[]" or "[ ]" gives a zero-length array of the component type.
            Object array = Array.newInstance(componentType, items.size());
            for (int i = 0; i < items.size(); i++) {
                // Array.set unboxes the Integer or Double from the recursive call when the
                // component type is primitive.
                Array.set(array, i, convertArgToType(items.get(i), componentType));
            }
            return array;
        }
        if (type == String.class) {
            // A top-level String is returned untrimmed. Items inside brackets were already trimmed
            // by items.
            return arg;
        } else if (type == int.class || type == Integer.class) {
            // An empty item, as from "[1,,2]", reaches here as "" and Integer.valueOf throws
            // NumberFormatException.
            return Integer.valueOf(arg.trim());
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(arg.trim());
        }
        throw new IllegalArgumentException("no conversion to " + type.getTypeName());
    }

    /**
     * The trimmed items of "[a,b,...]".
     */
    private static List<String> items(String arg) {
        String text = arg.trim();
        if (!text.startsWith("[") || !text.endsWith("]")) {
            throw new IllegalArgumentException("expected [item,...] : " + arg);
        }
        List<String> items = new ArrayList<>();
        text = text.substring(1, text.length() - 1).trim();
        if (!text.isEmpty()) {
            // Every comma splits, so an item cannot itself contain a comma. That includes nested
            // arrays and maps.
            for (String item : text.split(",")) {
                items.add(item.trim());
            }
        }
        return items;
    }
}
