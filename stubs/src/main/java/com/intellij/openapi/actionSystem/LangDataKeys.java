// Stand-in of the host platform: data keys of projects' structure.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.module.Module;

public class LangDataKeys extends CommonDataKeys {
    public static final DataKey<Module> MODULE = DataKey.create("module");

    /** The element a drop or a move goes into. */
    public static final DataKey<com.intellij.psi.PsiElement> TARGET_PSI_ELEMENT = DataKey.create("psi.TargetElement");
}
