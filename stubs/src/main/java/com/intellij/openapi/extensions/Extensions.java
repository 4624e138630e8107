// Stand-in of the host platform: the extensions registered for an extension point.
package com.intellij.openapi.extensions;

public class Extensions {
    public static <T> T[] getExtensions(ExtensionPointName<T> extensionPointName) {
        return extensionPointName.getExtensions();
    }
}
