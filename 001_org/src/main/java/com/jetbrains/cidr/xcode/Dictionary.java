package com.jetbrains.cidr.xcode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dictionary of a property list. Its values are strings, numbers, booleans, dates, data, lists and dictionaries.
 * A typed getter throws InvalidSpecException for a value of another type.
 */
public class Dictionary {
  public static final Dictionary EMPTY_DICTIONARY = new Dictionary(Collections.<String, Object>emptyMap());
  private final Map<String, Object> myMap;

  public Dictionary(@NotNull Map<String, Object> map) {
    myMap = Collections.unmodifiableMap(new LinkedHashMap<>(map));
  }

  /**
   * @return the string under the key, or null when there is none or the value is not a string.
   */
  @Nullable
  public String getString(@NotNull String key) {
    Object value = myMap.get(key);
    return value instanceof String ? (String)value : null;
  }

  @NotNull
  public String getString(@NotNull String key, @NotNull String defaultValue) {
    String value = getString(key);
    return value != null ? value : defaultValue;
  }

  @NotNull
  public Dictionary getDictionary(@NotNull String key, @NotNull Dictionary defaultValue) throws InvalidSpecException {
    Object value = myMap.get(key);
    if (value == null) return defaultValue;
    if (!(value instanceof Dictionary)) throw new InvalidSpecException("\"" + key + "\" is not a dictionary: " + value);
    return (Dictionary)value;
  }

  /**
   * @return the elements of the list under the key, each of the class.
   */
  @NotNull
  public <T> List<T> getAttributeList(@NotNull String key, @NotNull Class<T> elementClass, @NotNull List<T> defaultValue) throws InvalidSpecException {
    Object value = myMap.get(key);
    if (value == null) return defaultValue;
    if (!(value instanceof List)) throw new InvalidSpecException("\"" + key + "\" is not a list: " + value);
    return cast((List<?>)value, elementClass);
  }

  /**
   * @return the values of this dictionary, each of the class.
   */
  @NotNull
  public <T> List<T> getObjects(@NotNull Class<T> valueClass) throws InvalidSpecException {
    return cast(new ArrayList<>(myMap.values()), valueClass);
  }

  private static <T> List<T> cast(List<?> values, Class<T> elementClass) throws InvalidSpecException {
    List<T> result = new ArrayList<>();
    for (Object value : values) {
      if (!elementClass.isInstance(value)) throw new InvalidSpecException("not a " + elementClass.getSimpleName() + ": " + value);
      result.add(elementClass.cast(value));
    }
    return result;
  }

  @Override
  public String toString() {
    return myMap.toString();
  }
}
