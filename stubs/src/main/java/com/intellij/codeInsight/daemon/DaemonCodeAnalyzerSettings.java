// Stand-in of the host platform: the editor's code analysis settings (one per application).
package com.intellij.codeInsight.daemon;

public class DaemonCodeAnalyzerSettings {
    private static final DaemonCodeAnalyzerSettings INSTANCE = new DaemonCodeAnalyzerSettings();

    /** Whether a line is drawn between methods. */
    public boolean SHOW_METHOD_SEPARATORS = false;

    public static DaemonCodeAnalyzerSettings getInstance() {
        return INSTANCE;
    }
}
