// Stand-in of the host platform: a table of libraries (the application's global ones). Changes go through a
// modifiable model, which commit writes back to the table.
package com.intellij.openapi.roots.libraries;

import java.util.ArrayList;
import java.util.List;

public class LibraryTable {
    private final List<Library> myLibraries = new ArrayList<>();

    public synchronized Library[] getLibraries() {
        return myLibraries.toArray(new Library[0]);
    }

    public ModifiableModel getModifiableModel() {
        return new ModifiableModel();
    }

    public class ModifiableModel {
        private final List<Library> myModelLibraries = new ArrayList<>(List.of(LibraryTable.this.getLibraries()));
        private boolean myChanged;

        public Library[] getLibraries() {
            return myModelLibraries.toArray(new Library[0]);
        }

        public void removeLibrary(Library library) {
            myChanged |= myModelLibraries.remove(library);
        }

        public boolean isChanged() {
            return myChanged;
        }

        public void commit() {
            synchronized (LibraryTable.this) {
                myLibraries.clear();
                myLibraries.addAll(myModelLibraries);
            }
            myChanged = false;
        }
    }
}
