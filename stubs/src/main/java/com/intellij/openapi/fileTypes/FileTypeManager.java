// Stand-in of the host platform: knows the file type of each extension, as the registered file type
// factories tell; other files are plain text or binary as FileTypes says. One per application.
package com.intellij.openapi.fileTypes;

import com.intellij.idea.HostApplication;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class FileTypeManager {
    private static final Map<Application, FileTypeManager> ourInstances = new WeakHashMap<>();
    private static final Map<Object, String> ourFileNames = new WeakHashMap<>();
    private final Map<String, FileType> myTypesByExtension = new HashMap<>();
    private final Map<String, FileType> myTypesByFileName = new HashMap<>();
    /** The fileType extensions' types, each its language's own (RXML, made by a factory, is not Ruby's own). */
    private final List<LanguageFileType> myLanguagesOwnTypes = new ArrayList<>();

    /** The whole file names (';'-separated) that a registered file type extension names besides its extension. */
    public static synchronized void registerFileNames(Object fileTypeExtension, String semicolonDelimitedNames) {
        ourFileNames.put(fileTypeExtension, semicolonDelimitedNames);
    }

    public static synchronized FileTypeManager getInstance() {
        return ourInstances.computeIfAbsent(ApplicationManager.getApplication(), application -> {
            FileTypeManager manager = new FileTypeManager();
            for (Object factory : ((HostApplication) application).getExtensions("com.intellij.fileTypeFactory")) {
                ((FileTypeFactory) factory).createFileTypes(manager::register);
            }
            for (Object fileType : ((HostApplication) application).getExtensions("com.intellij.fileType")) {
                if (fileType instanceof FileType) manager.registerFileTypeExtension((FileType) fileType);
            }
            return manager;
        });
    }

    private void register(FileType fileType, String semicolonDelimitedExtensions) {
        for (String extension : semicolonDelimitedExtensions.split(";")) {
            if (!extension.isEmpty()) myTypesByExtension.put(extension.toLowerCase(Locale.ENGLISH), fileType);
        }
    }

    public FileType getFileTypeByExtension(String extension) {
        FileType type = myTypesByExtension.get(extension.toLowerCase(Locale.ENGLISH));
        return type != null ? type : FileTypes.getFileTypeByFileName("." + extension);
    }

    public FileType getFileTypeByFileName(String fileName) {
        FileType byName = myTypesByFileName.get(fileName);
        if (byName != null) return byName;
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? FileTypes.getFileTypeByFileName(fileName) : getFileTypeByExtension(fileName.substring(dot + 1));
    }

    /**
     * A file type registered by a fileType extension, under its default extension; the shared instance
     * its class keeps in a public static field (the extension's fieldName) stands for it.
     */
    private void registerFileTypeExtension(FileType fileType) {
        FileType shared = fileType;
        for (java.lang.reflect.Field field : fileType.getClass().getFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == fileType.getClass()) {
                try {
                    shared = (FileType) field.get(null);
                }
                catch (IllegalAccessException ignored) {
                    // the created instance stands for itself
                }
                break;
            }
        }
        if (!shared.getDefaultExtension().isEmpty()) register(shared, shared.getDefaultExtension());
        if (shared instanceof LanguageFileType) myLanguagesOwnTypes.add((LanguageFileType) shared);
        String names = ourFileNames.get(fileType);
        if (names != null) {
            for (String name : names.split(";")) {
                if (!name.isEmpty()) myTypesByFileName.put(name, shared);
            }
        }
    }

    /** Files of the extension are of the type from now on (as the user sets in the file types settings). */
    public void associateExtension(FileType type, String extension) {
        register(type, extension);
    }

    /**
     * The type of the file by its name; a file with no extension whose first line names an interpreter
     * ("#!/usr/bin/env ruby") is of the own file type of the registered language of that name.
     */
    public FileType getFileTypeByFile(com.intellij.openapi.vfs.VirtualFile file) {
        FileType byName = getFileTypeByFileName(file.getName());
        if (byName != FileTypes.PLAIN_TEXT || file.getName().indexOf('.') >= 0 || file.isDirectory()) return byName;
        String interpreter = null;
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(file.getInputStream()))) {
            String line = reader.readLine();
            if (line != null && line.startsWith("#!")) {
                String[] words = line.substring(2).trim().split("\\s+");
                interpreter = words[0].substring(words[0].lastIndexOf('/') + 1);
                if (interpreter.equals("env") && words.length > 1) interpreter = words[1];
            }
        }
        catch (java.io.IOException e) {
            return byName;
        }
        for (LanguageFileType type : myLanguagesOwnTypes) {
            if (type.getLanguage().getID().equalsIgnoreCase(interpreter)) return type;
        }
        return byName;
    }
}
