// Stand-in of the host platform: a module's dependency on a library.
package com.intellij.openapi.roots;

import com.intellij.openapi.roots.libraries.Library;

public interface LibraryOrderEntry extends OrderEntry {
    Library getLibrary();

    default String getLibraryName() {
        final Library library = getLibrary();
        return library != null ? library.getName() : null;
    }
}
