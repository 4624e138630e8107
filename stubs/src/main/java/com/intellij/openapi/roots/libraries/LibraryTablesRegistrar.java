// Stand-in of the host platform: where the library tables are; the application's global table is one for all.
package com.intellij.openapi.roots.libraries;

public class LibraryTablesRegistrar {
    private static final LibraryTablesRegistrar INSTANCE = new LibraryTablesRegistrar();
    private final LibraryTable myApplicationTable = new LibraryTable();

    public static LibraryTablesRegistrar getInstance() {
        return INSTANCE;
    }

    public LibraryTable getLibraryTable() {
        return myApplicationTable;
    }
}
