// Stand-in of the host platform: writes a bean to a JDOM element and reads it back. Written are the public
// fields and those marked @Tag or @Attribute (never static or transient ones): strings, numbers, booleans and
// enums as <option name= value=/> (or an attribute), beans as a child tag, lists of beans or strings, and
// arrays of simple values.
package com.intellij.util.xmlb;

import com.intellij.util.xmlb.annotations.AbstractCollection;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import org.jdom.Element;

import java.lang.reflect.*;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class XmlSerializer {
    public static Element serialize(Object bean) {
        Element element = new Element(tagOf(bean.getClass()));
        try {
            for (Field field : fields(bean.getClass())) {
                Object value = field.get(bean);
                if (value == null) continue;
                Attribute attribute = field.getAnnotation(Attribute.class);
                Tag tag = field.getAnnotation(Tag.class);
                if (attribute != null) {
                    element.setAttribute(attribute.value().isEmpty() ? field.getName() : attribute.value(), value.toString());
                }
                else if (value instanceof Collection) {
                    AbstractCollection annotation = field.getAnnotation(AbstractCollection.class);
                    Element parent = element;
                    if (annotation == null || annotation.surroundWithTag()) {
                        Element list = new Element("list");
                        element.addContent(option(field, tag).addContent(list));
                        parent = list;
                    }
                    for (Object item : (Collection<?>) value) {
                        parent.addContent(isSimple(item.getClass()) ? new Element("item").setAttribute("value", item.toString()) : serialize(item));
                    }
                }
                else if (value.getClass().isArray()) {
                    Element array = new Element("array");
                    for (int i = 0; i < Array.getLength(value); i++) {
                        array.addContent(new Element("option").setAttribute("value", String.valueOf(Array.get(value, i))));
                    }
                    element.addContent(option(field, tag).addContent(array));
                }
                else if (isSimple(field.getType())) {
                    element.addContent(option(field, tag).setAttribute("value", value.toString()));
                }
                else {
                    element.addContent(option(field, tag).addContent(serialize(value)));
                }
            }
        }
        catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return element;
    }

    /** Fills the bean from the element written by serialize; fields the element doesn't name keep their values. */
    public static void deserializeInto(Object bean, Element element) {
        try {
            for (Field field : fields(bean.getClass())) {
                Attribute attribute = field.getAnnotation(Attribute.class);
                Tag tag = field.getAnnotation(Tag.class);
                if (attribute != null) {
                    String value = element.getAttributeValue(attribute.value().isEmpty() ? field.getName() : attribute.value());
                    if (value != null) field.set(bean, convert(value, field.getType()));
                    continue;
                }
                if (Collection.class.isAssignableFrom(field.getType())) {
                    AbstractCollection annotation = field.getAnnotation(AbstractCollection.class);
                    Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                    Element parent = element;
                    if (annotation == null || annotation.surroundWithTag()) {
                        Element option = findOption(element, field, tag);
                        parent = option == null ? null : option.getChild("list");
                    }
                    if (parent == null) continue;
                    @SuppressWarnings("unchecked") Collection<Object> collection = (Collection<Object>) field.get(bean);
                    collection.clear();
                    String itemTag = isSimple(itemType) ? "item" : tagOf(itemType);
                    for (Object child : parent.getChildren(itemTag)) {
                        Element item = (Element) child;
                        collection.add(isSimple(itemType) ? convert(item.getAttributeValue("value"), itemType) : deserialize(item, itemType));
                    }
                    continue;
                }
                Element option = findOption(element, field, tag);
                if (option == null) continue;
                if (isSimple(field.getType())) {
                    field.set(bean, convert(option.getAttributeValue("value"), field.getType()));
                }
                else if (field.getType().isArray() && option.getChild("array") != null) {
                    List<?> items = option.getChild("array").getChildren("option");
                    Object array = Array.newInstance(field.getType().getComponentType(), items.size());
                    for (int i = 0; i < items.size(); i++) {
                        Array.set(array, i, convert(((Element) items.get(i)).getAttributeValue("value"), field.getType().getComponentType()));
                    }
                    field.set(bean, array);
                }
                else if (!option.getChildren().isEmpty()) {
                    field.set(bean, deserialize((Element) option.getChildren().get(0), field.getType()));
                }
            }
        }
        catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T deserialize(Element element, Class<T> aClass) {
        try {
            Constructor<T> constructor = aClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            deserializeInto(bean, element);
            return bean;
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + aClass.getName(), e);
        }
    }

    private static Element option(Field field, Tag tag) {
        if (tag != null && !tag.value().isEmpty()) return new Element(tag.value());
        return new Element("option").setAttribute("name", field.getName());
    }

    private static Element findOption(Element element, Field field, Tag tag) {
        if (tag != null && !tag.value().isEmpty()) return element.getChild(tag.value());
        for (Object child : element.getChildren("option")) {
            if (field.getName().equals(((Element) child).getAttributeValue("name"))) return (Element) child;
        }
        return null;
    }

    private static String tagOf(Class<?> aClass) {
        Tag tag = aClass.getAnnotation(Tag.class);
        return tag != null && !tag.value().isEmpty() ? tag.value() : aClass.getSimpleName();
    }

    /**
     * Only fields are collected here. The platform's serializer also binds bean properties through
     * public getter and setter pairs, which this stub never writes or reads.
     */
    private static List<Field> fields(Class<?> aClass) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = aClass; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
                if (!Modifier.isPublic(modifiers) && field.getAnnotation(Tag.class) == null && field.getAnnotation(Attribute.class) == null) continue;
                field.setAccessible(true);
                own.add(field);
            }
            result.addAll(0, own);
        }
        return result;
    }

    private static boolean isSimple(Class<?> type) {
        return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class || type.isEnum();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(String value, Class<?> type) {
        if (value == null || type == String.class) return value;
        if (type == int.class || type == Integer.class) return Integer.valueOf(value);
        if (type == long.class || type == Long.class) return Long.valueOf(value);
        if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(value);
        if (type == double.class || type == Double.class) return Double.valueOf(value);
        if (type.isEnum()) return Enum.valueOf((Class<Enum>) type, value);
        // In this stub any other type, float among them, ends here with an exception, while the
        // platform's serializer also reads a float from its text.
        throw new IllegalArgumentException("Cannot read a " + type.getName() + " from text");
    }
}
