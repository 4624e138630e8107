// Stand-in of the host platform: stores named fields as option elements.
package com.intellij.openapi.util;

import org.jdom.Element;

public class JDOMExternalizerUtil {
    public static void writeField(Element root, String fieldName, String value) {
        root.addContent(new Element("option").setAttribute("name", fieldName).setAttribute("value", value == null ? "" : value));
    }

    public static String readField(Element parent, String fieldName) {
        for (Object child : parent.getChildren("option")) {
            if (fieldName.equals(((Element) child).getAttributeValue("name"))) return ((Element) child).getAttributeValue("value");
        }
        return null;
    }
}
