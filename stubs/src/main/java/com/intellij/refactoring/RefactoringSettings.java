// Stand-in of the host platform: the user's refactoring options.
package com.intellij.refactoring;

public class RefactoringSettings {
    private static final RefactoringSettings INSTANCE = new RefactoringSettings();

    public boolean RENAME_SEARCH_FOR_REFERENCES_FOR_FILE = true;

    public static RefactoringSettings getInstance() {
        return INSTANCE;
    }
}
