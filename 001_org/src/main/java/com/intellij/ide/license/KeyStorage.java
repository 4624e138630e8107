/*
 * Reads and writes the licence key as trimmed UTF-8 text in license.key under the config path;
 * getKey returns null when the file is absent. isValid rejects a blank or null key locally and
 * otherwise asks the licence server for the running build's product code.
 */
package com.intellij.ide.license;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.util.io.FileUtil;
import com.jetbrains.ls.a.u;
import com.jetbrains.ls.responses.ResponseCode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps the licence key the user entered, in the config folder; whether a key is valid is the licence server's answer.
 */
public class KeyStorage {
    private static File getKeyFile() {
        return new File(PathManager.getConfigPath(), "license.key");
    }

    public static String getKey() throws IOException {
        File file = getKeyFile();
        // Trimmed, so a trailing newline in the file does not become part of the key.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : null;
    }

    public static void setKey(String key) throws IOException {
        File file = getKeyFile();
        FileUtil.createIfDoesntExist(file);
        // Files.write replaces the whole content, so only the latest key is kept.
        Files.write(file.toPath(), key.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean isValid(String key) {
        if (key == null || key.trim().isEmpty()) return false;
        String productCode = ApplicationInfoImpl.getShadowInstance().getBuild().getProductCode();
        // Any answer code but OK, including a server error, makes the key invalid.
        return u.checkKey(productCode, key).getResponseCode() == ResponseCode.OK;
    }
}
