// Stand-in of the host platform: tells the kind of a usage found by find usages (extension usageTypeProvider).
package com.intellij.usages.impl.rules;

import com.intellij.psi.PsiElement;

public interface UsageTypeProvider {
    /** The kind of the usage, null when the provider does not know the element. */
    UsageType getUsageType(PsiElement element);
}
