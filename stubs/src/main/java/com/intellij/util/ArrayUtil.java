// Stand-in of the host platform: array helpers.
package com.intellij.util;

import java.util.Collection;

public class ArrayUtil {
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    public static String[] toStringArray(Collection<String> collection) {
        return collection == null || collection.isEmpty() ? EMPTY_STRING_ARRAY : collection.toArray(new String[0]);
    }

    public static <T> T getFirstElement(T[] array) {
        return array == null || array.length == 0 ? null : array[0];
    }

    public static <T> void swap(T[] array, int i, int j) {
        T t = array[i];
        array[i] = array[j];
        array[j] = t;
    }

    /** The collection's elements in a new array of the component type. */
    @SuppressWarnings("unchecked")
    public static <T> T[] toObjectArray(Collection<? extends T> collection, Class<T> componentType) {
        return collection.toArray((T[]) java.lang.reflect.Array.newInstance(componentType, collection.size()));
    }

    public static Object[] toObjectArray(Collection<?> collection) {
        return collection == null || collection.isEmpty() ? EMPTY_OBJECT_ARRAY : collection.toArray();
    }

    /** Whether the array holds an element equal to the object. */
    public static <T> boolean contains(T o, T... objects) {
        for (T object : objects) {
            if (o == null ? object == null : o.equals(object)) return true;
        }
        return false;
    }

    /** A new array of the same component type with the element added at the end. */
    @SuppressWarnings("unchecked")
    public static <T> T[] append(T[] array, T element) {
        T[] result = (T[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), array.length + 1);
        System.arraycopy(array, 0, result, 0, array.length);
        result[array.length] = element;
        return result;
    }
}
