// Stand-in of the host platform: the type of a syntax-tree node or token, numbered on creation.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

import java.util.ArrayList;
import java.util.List;

public class IElementType {
    private static final List<IElementType> ourRegistry = new ArrayList<>();

    private final String myDebugName;
    private final Language myLanguage;
    private final short myIndex;

    public IElementType(String debugName, Language language) {
        myDebugName = debugName;
        myLanguage = language == null ? Language.ANY : language;
        synchronized (ourRegistry) {
            // No limit here: past Short.MAX_VALUE types the index wraps negative, while the
            // platform refuses further registration.
            myIndex = (short) ourRegistry.size();
            ourRegistry.add(this);
        }
    }

    public static IElementType find(short idx) {
        synchronized (ourRegistry) {
            return ourRegistry.get(idx);
        }
    }

    public Language getLanguage() {
        return myLanguage;
    }

    public final short getIndex() {
        return myIndex;
    }

    @Override
    public String toString() {
        return myDebugName;
    }
}
