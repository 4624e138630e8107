// Stand-in of the host platform: collection helpers.
package com.intellij.util.containers;

import java.util.*;

public class ContainerUtil {
    @SafeVarargs
    public static <T> ArrayList<T> newArrayList(T... elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }

    public static <T> ArrayList<T> newArrayList(Iterable<? extends T> elements) {
        ArrayList<T> result = new ArrayList<>();
        for (T t : elements) result.add(t);
        return result;
    }

    @SafeVarargs
    public static <T> HashSet<T> newHashSet(T... elements) {
        return new HashSet<>(Arrays.asList(elements));
    }

    public static <T> HashSet<T> newHashSet(Collection<? extends T> elements) {
        return new HashSet<>(elements);
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }

    @SafeVarargs
    public static <T> List<T> immutableList(T... elements) {
        return Collections.unmodifiableList(Arrays.asList(elements));
    }

    /** The elements of both lists, in order, in a new list. */
    public static <T> java.util.List<T> concat(java.util.List<? extends T> list1, java.util.List<? extends T> list2) {
        final java.util.List<T> result = new java.util.ArrayList<>(list1);
        result.addAll(list2);
        return result;
    }

    /** Adds the element to the collection, and removes it again when parentDisposable is disposed. */
    public static <T> void add(T element, Collection<T> result, com.intellij.openapi.Disposable parentDisposable) {
        if (result.add(element)) {
            com.intellij.openapi.util.Disposer.register(parentDisposable, () -> result.remove(element));
        }
    }

    public static <T> List<T> immutableList(List<? extends T> list) {
        return Collections.unmodifiableList(new ArrayList<>(list));
    }

    public static <T> List<T> emptyList() {
        return Collections.emptyList();
    }

    public static <T> List<T> createLockFreeCopyOnWriteList() {
        return new java.util.concurrent.CopyOnWriteArrayList<>();
    }

    /** Adds the elements to the collection, in order. */
    public static <T, A extends T> Collection<T> addAll(Collection<T> collection, A... elements) {
        Collections.addAll(collection, elements);
        return collection;
    }

    public static <T> java.util.ArrayList<T> newArrayListWithCapacity(int size) {
        return new java.util.ArrayList<>(size);
    }

    public static <K, V> java.util.concurrent.ConcurrentMap<K, V> newConcurrentMap() {
        return new java.util.concurrent.ConcurrentHashMap<K, V>();
    }

    public static <T> Set<T> newConcurrentSet() {
        return java.util.concurrent.ConcurrentHashMap.newKeySet();
    }

    /** The elements the condition holds for, in order. */
    public static <T> List<T> filter(Collection<? extends T> collection, com.intellij.openapi.util.Condition<? super T> condition) {
        List<T> result = new ArrayList<>();
        for (T t : collection) {
            if (condition.value(t)) result.add(t);
        }
        return result;
    }

    /** A new list of the elements in the opposite order. */
    public static <T> java.util.List<T> reverse(java.util.List<T> elements) {
        java.util.List<T> result = new ArrayList<>(elements);
        java.util.Collections.reverse(result);
        return result;
    }

    /** The first element, or null for a null or empty list. */
    public static <T> T getFirstItem(java.util.List<T> items) {
        return items == null || items.isEmpty() ? null : items.get(0);
    }

    /** Sorts the list in place by the comparator. */
    public static <T> void quickSort(List<T> list, Comparator<? super T> comparator) {
        list.sort(comparator);
    }

    /** The function's result for each element, in a new array of the component type. */
    @SuppressWarnings("unchecked")
    public static <T, V> V[] map2Array(T[] array, Class<V> componentType, com.intellij.util.Function<T, V> mapper) {
        V[] result = (V[]) java.lang.reflect.Array.newInstance(componentType, array.length);
        for (int i = 0; i < array.length; i++) {
            result[i] = mapper.fun(array[i]);
        }
        return result;
    }

    /** The function's result for each element, in a new array of the component type. */
    @SuppressWarnings("unchecked")
    public static <T, V> V[] map2Array(Collection<? extends T> collection, Class<V> componentType, com.intellij.util.Function<T, V> mapper) {
        V[] result = (V[]) java.lang.reflect.Array.newInstance(componentType, collection.size());
        int i = 0;
        for (T element : collection) {
            result[i++] = mapper.fun(element);
        }
        return result;
    }

    /** A concurrent map; the stand-in holds its keys strongly. */
    public static <K, V> java.util.concurrent.ConcurrentMap<K, V> createConcurrentWeakMap() {
        return new java.util.concurrent.ConcurrentHashMap<K, V>();
    }

    public static <T> List<T> filter(T[] array, com.intellij.openapi.util.Condition<? super T> condition) {
        return filter(Arrays.asList(array), condition);
    }

    /** The function's results for the elements, in order. */
    public static <T, V> List<V> map(Collection<? extends T> collection, com.intellij.util.Function<? super T, ? extends V> mapping) {
        List<V> result = new ArrayList<>(collection.size());
        for (T t : collection) result.add(mapping.fun(t));
        return result;
    }

    public static <T, V> List<V> map(T[] array, com.intellij.util.Function<? super T, ? extends V> mapping) {
        return map(Arrays.asList(array), mapping);
    }

    /** The first element in the collection's order, or null for a null or empty collection. */
    public static <T> T getFirstItem(Collection<T> items) {
        return items == null || items.isEmpty() ? null : items.iterator().next();
    }

    public static <T> java.util.LinkedList<T> newLinkedList() {
        return new java.util.LinkedList<T>();
    }

    /** The first element the condition accepts, or null. */
    public static <T> T find(T[] array, com.intellij.openapi.util.Condition<? super T> condition) {
        for (T element : array) {
            if (condition.value(element)) return element;
        }
        return null;
    }

    /** Adds the element unless it is null. */
    public static <T> void addIfNotNull(Collection<T> result, T element) {
        if (element != null) result.add(element);
    }

    /** Hands each element to the processor in turn; false as soon as it answers false. */
    public static <T> boolean process(List<? extends T> list, com.intellij.util.Processor<? super T> processor) {
        for (T t : list) {
            if (!processor.process(t)) return false;
        }
        return true;
    }

    /** The elements of the first collection that the second does not hold, in order. */
    public static <T> java.util.Collection<T> subtract(java.util.Collection<T> from, java.util.Collection<T> what) {
        java.util.List<T> result = new java.util.ArrayList<>(from);
        result.removeAll(what);
        return result;
    }

    public static <T> void sort(java.util.List<T> list, java.util.Comparator<? super T> comparator) {
        list.sort(comparator);
    }

    /** Whether the lists hold the very same objects in the same order. */
    public static <T> boolean equalsIdentity(java.util.List<T> list1, java.util.List<T> list2) {
        if (list1.size() != list2.size()) return false;
        for (int i = 0; i < list1.size(); i++) {
            if (list1.get(i) != list2.get(i)) return false;
        }
        return true;
    }

    /** Removes each of the elements from the collection; whether any was removed. */
    @SafeVarargs
    public static <T> boolean removeAll(java.util.Collection<T> collection, T... elements) {
        boolean modified = false;
        for (T element : elements) modified |= collection.remove(element);
        return modified;
    }
}
