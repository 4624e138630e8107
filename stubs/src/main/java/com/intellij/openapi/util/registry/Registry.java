// Stand-in of the host platform: the program's advanced switches, set here as system properties.
package com.intellij.openapi.util.registry;

public class Registry {
    public static boolean is(String key, boolean defaultValue) {
        String value = System.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
