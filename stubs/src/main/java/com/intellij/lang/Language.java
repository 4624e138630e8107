// Stand-in of the host platform: a language, registered by its id.
package com.intellij.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Language {
    private static final Map<String, Language> ourRegistered = new ConcurrentHashMap<>();
    public static final Language ANY = new Language("") { };

    private final String myID;

    private final Language myBaseLanguage;

    protected Language(String id) {
        this(null, id);
    }

    /** A dialect of the base language. */
    protected Language(Language baseLanguage, String id) {
        myBaseLanguage = baseLanguage;
        myID = id;
        ourRegistered.putIfAbsent(id, this);
    }

    public Language getBaseLanguage() {
        return myBaseLanguage;
    }

    public static Language findLanguageByID(String id) {
        return id == null ? null : ourRegistered.get(id);
    }

    public String getID() {
        return myID;
    }

    public String getDisplayName() {
        return myID;
    }

    @Override
    public String toString() {
        return "Language: " + myID;
    }

    /** This language or a dialect of it; the stand-in knows no dialects. */
    public boolean isKindOf(Language another) {
        return this == another;
    }

    /** Whether names of the language differ by case; they do unless a language says otherwise. */
    public boolean isCaseSensitive() {
        return true;
    }
}
