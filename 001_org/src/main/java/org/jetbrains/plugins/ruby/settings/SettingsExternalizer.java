package org.jetbrains.plugins.ruby.settings;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes settings into XML elements and reads them back: named options (option name="..." value="..."), or
 * an ordered list of values.
 */
public abstract class SettingsExternalizer {
  @NonNls private static final String OPTION = "option";
  @NonNls private static final String ITEM = "item";
  @NonNls private static final String NAME = "name";
  @NonNls private static final String VALUE = "value";

  /**
   * Names these settings; the stored format depends on it, so it must not change.
   */
  @NotNull
  public abstract String getID();

  /**
   * Adds an option; a null value is written as an empty one.
   */
  protected static void writeOption(@NotNull final String key, @Nullable final String value, @NotNull final Element element) {
    element.addContent(new Element(OPTION).setAttribute(NAME, key).setAttribute(VALUE, value != null ? value : ""));
  }

  /**
   * The options of the element by name; an option written twice keeps its last value.
   */
  @NotNull
  protected static Map<String, String> buildOptionsByElement(@NotNull final Element element) {
    final Map<String, String> options = new LinkedHashMap<String, String>();
    for (Object child : element.getChildren(OPTION)) {
      final String name = ((Element)child).getAttributeValue(NAME);
      if (name != null) {
        options.put(name, ((Element)child).getAttributeValue(VALUE));
      }
    }
    return options;
  }

  /**
   * Writes the values, in order, as items of the element.
   */
  public static void getState(@NotNull final Element element, @NotNull final List values) {
    for (Object value : values) {
      element.addContent(new Element(ITEM).setAttribute(VALUE, String.valueOf(value)));
    }
  }

  /**
   * Adds the values of the element's items, in order, to the list.
   *
   * @throws IllegalStateException for an item without a value
   */
  @SuppressWarnings("unchecked")
  public static void loadState(@NotNull final Element element, @NotNull final List values) {
    for (Object child : element.getChildren(ITEM)) {
      final String value = ((Element)child).getAttributeValue(VALUE);
      if (value == null) {
        throw new IllegalStateException("Item without a value in " + element.getName());
      }
      values.add(value);
    }
  }
}
