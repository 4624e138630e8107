/*
 * Adapts any ParamDef to DynamicHashKeyProvider by turning its completion lookup strings into hash
 * key names. getKeys and hasKey rebuild the wrapped def's variant list on every call and strip one
 * leading colon from each lookup string. Keys are always reported as symbol-only, and resolveKey
 * ignores the key and returns the wrapped def's resolved reference.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exposes the completion variants of a wrapped ParamDef as dynamic hash keys.
 *
 * hint: just wrap your ParamDef in a HashKeyParamDefDelegate
 */
public class HashKeyParamDefDelegate implements DynamicHashKeyProvider {

    private final ParamDef paramDef;

    public HashKeyParamDefDelegate(ParamDef paramDef) {
        this.paramDef = paramDef;
    }

    @NotNull
    @Override
    public List<String> getKeys(ParamContext context) {
        Collection<? extends LookupElement> allVariants = paramDef.getAllVariants(context);
        // A null or empty variant collection yields an empty list, never null.
        if (allVariants != null && !allVariants.isEmpty()) {
            List<String> strings = new ArrayList<String>();
            for (LookupElement e : allVariants) {
                strings.add(toKey(e));
            }
            return strings;
        }
        return Collections.emptyList();
    }

    @Override
    public boolean isSymbolOnly() {
        return true;
    }

    @Override
    public boolean hasKey(ParamContext context, String key) {
        Collection<? extends LookupElement> allVariants = paramDef.getAllVariants(context);
        if (allVariants != null) {
            for (LookupElement e : allVariants) {
                // A linear scan over freshly computed variants; a null key or lookup string is
                // handled by StringUtil.equals.
                if (StringUtil.equals(key, toKey(e))) return true;
            }
        }
        return false;
    }

    @Override
    @Nullable
    public PsiElement resolveKey(ParamContext context, String key) {
        // The same element is returned whatever key is asked for.
        return paramDef.resolveReference(context);
    }

    private static String toKey(LookupElement e) {
        String lookupString = e.getLookupString();
        // Example: ":foo" becomes "foo", while "foo:" stays unchanged, so a colon-suffixed variant
        // does not match the bare key.
        return lookupString.startsWith(":") ? lookupString.substring(1) : lookupString;
    }

}
