// Stand-in of the host platform: the name of an extension point. Its extensions are those the launcher created
// for it; the array's element type is the interface that a plugin.xml declares for the point in
// <extensionPoints><extensionPoint qualifiedName= (or name=, after the plug-in's id) interface= (or beanClass=)/>.
package com.intellij.openapi.extensions;

import com.intellij.idea.HostApplication;
import com.intellij.openapi.application.ApplicationManager;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.ArrayList;

public class ExtensionPointName<T> {
    private final String myName;

    public ExtensionPointName(String name) {
        myName = name;
    }

    public static <T> ExtensionPointName<T> create(String name) {
        return new ExtensionPointName<>(name);
    }

    public String getName() {
        return myName;
    }

    @SuppressWarnings("unchecked")
    public T[] getExtensions() {
        List<Object> extensions = ((HostApplication) ApplicationManager.getApplication()).getExtensions(myName);
        return extensions.toArray((T[]) Array.newInstance(findInterface(), 0));
    }

    private Class<?> findInterface() {
        try {
            // The element type comes from reading every plugin.xml on the class path at each call,
            // where the platform reads plug-in descriptors once at startup and registers their
            // extension points.
            Enumeration<URL> urls = ExtensionPointName.class.getClassLoader().getResources("META-INF/plugin.xml");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                    NodeList ids = plugin.getElementsByTagName("id");
                    String prefix = ids.getLength() > 0 ? ids.item(0).getTextContent().trim() + "." : "";
                    NodeList points = plugin.getElementsByTagName("extensionPoint");
                    for (int i = 0; i < points.getLength(); i++) {
                        Element point = (Element) points.item(i);
                        String name = point.hasAttribute("qualifiedName") ? point.getAttribute("qualifiedName") : prefix + point.getAttribute("name");
                        if (!name.equals(myName)) continue;
                        String type = point.hasAttribute("interface") ? point.getAttribute("interface") : point.getAttribute("beanClass");
                        return Class.forName(type);
                    }
                }
            }
        }
        catch (Exception e) {
            throw new IllegalStateException("Cannot read the extension point " + myName, e);
        }
        throw new IllegalStateException("Extension point " + myName + " is not declared in any plugin.xml");
    }

    @Override
    public String toString() {
        return myName;
    }

    @SuppressWarnings("unchecked")
    public List<T> getExtensionList() {
        List<T> result = new ArrayList<>();
        if (ApplicationManager.getApplication() instanceof HostApplication) {
            for (Object extension : ((HostApplication) ApplicationManager.getApplication()).getExtensions(myName)) {
                result.add((T) extension);
            }
        }
        return result;
    }
}
