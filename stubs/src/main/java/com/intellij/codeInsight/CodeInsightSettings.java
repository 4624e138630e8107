// Stand-in of the host platform: editing assistance options.
package com.intellij.codeInsight;

public class CodeInsightSettings {
    private static final CodeInsightSettings INSTANCE = new CodeInsightSettings();
    public boolean SURROUND_SELECTION_ON_QUOTE_TYPED = false;

    public static CodeInsightSettings getInstance() {
        return INSTANCE;
    }
}
