/*
 * Keeps the activation name and e-mail as a properties file, user.info in the config folder. Each
 * getter reloads the file, and any read failure yields empty properties, so the getter returns
 * null. save writes a fresh file holding only these two entries.
 */
package com.intellij.ide.license;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.util.io.FileUtil;

import java.io.*;
import java.util.Properties;

/**
 * Remembers the name and e-mail the user gave during activation, in the config folder.
 */
public class UserInfoStore {
    private static final String NAME = "name";
    private static final String EMAIL = "email";

    private static File getFile() {
        return new File(PathManager.getConfigPath(), "user.info");
    }

    /**
     * A missing file and an unreadable file both give empty properties.
     */
    private static Properties load() {
        Properties properties = new Properties();
        File file = getFile();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException ignored) {
            }
        }
        return properties;
    }

    public static String getSavedName() {
        return load().getProperty(NAME);
    }

    public static String getSavedEmail() {
        return load().getProperty(EMAIL);
    }

    /**
     * Both values must be non-null, since Properties rejects null values.
     */
    public static void save(String name, String email) {
        Properties properties = new Properties();
        properties.setProperty(NAME, name);
        properties.setProperty(EMAIL, email);
        File file = getFile();
        FileUtil.createIfDoesntExist(file);
        // The whole file is replaced, and write errors are silently ignored.
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException ignored) {
        }
    }
}
