// Stand-in of the host platform: names an extension point; its extensions are those the start created
// from the plug-ins' plugin.xml.
package com.intellij.openapi.extensions;

import com.intellij.idea.HostApplication;
import com.intellij.openapi.application.ApplicationManager;

import java.util.ArrayList;
import java.util.List;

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
    public List<T> getExtensionList() {
        List<T> result = new ArrayList<>();
        if (ApplicationManager.getApplication() instanceof HostApplication) {
            for (Object extension : ((HostApplication) ApplicationManager.getApplication()).getExtensions(myName)) {
                result.add((T) extension);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public T[] getExtensions() {
        return (T[]) getExtensionList().toArray();
    }
}
