// Stand-in of the host platform: a fix of a problem found in one file.
package com.intellij.codeInspection;

public interface LocalQuickFix extends QuickFix<ProblemDescriptor> {
    LocalQuickFix[] EMPTY_ARRAY = new LocalQuickFix[0];
}
