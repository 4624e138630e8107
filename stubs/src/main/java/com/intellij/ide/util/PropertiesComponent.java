// Stand-in of the host platform: the application's named string values, kept in the options folder
// (other.properties) so that they outlive the run.
package com.intellij.ide.util;

import com.intellij.openapi.application.PathManager;

import java.io.*;
import java.util.Properties;

public class PropertiesComponent {
    private static final PropertiesComponent INSTANCE = new PropertiesComponent();

    public static PropertiesComponent getInstance() {
        return INSTANCE;
    }

    private static File file() {
        return new File(PathManager.getOptionsPath(), "other.properties");
    }

    private synchronized Properties load() {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file())) {
            properties.load(in);
        }
        catch (IOException ignored) {
            // no values yet
        }
        return properties;
    }

    public boolean isValueSet(String name) {
        return load().containsKey(name);
    }

    public synchronized void setValue(String name, String value) {
        Properties properties = load();
        properties.setProperty(name, value);
        File file = file();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getValue(String name) {
        return load().getProperty(name);
    }

    /** The value as a number; a value not set is set to the default first. */
    public synchronized long getOrInitLong(String name, long defaultValue) {
        String value = getValue(name);
        if (value == null) {
            setValue(name, String.valueOf(defaultValue));
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        }
        catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The values of a project; the stand-in keeps them with the application's. */
    public static PropertiesComponent getInstance(com.intellij.openapi.project.Project project) {
        return INSTANCE;
    }
}
