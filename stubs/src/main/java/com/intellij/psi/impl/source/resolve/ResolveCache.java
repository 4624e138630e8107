// Stand-in of the host platform: per-project cache of the results of resolving references. The tree may change at any
// time here, so a cached result is kept only while the reference's file is unchanged (its modification count).
package com.intellij.psi.impl.source.resolve;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;

import java.util.Map;
import java.util.WeakHashMap;

public class ResolveCache {
    private static final Map<Project, ResolveCache> ourCaches = new WeakHashMap<>();

    private final Map<PsiPolyVariantReference, Object[]> myResults = new WeakHashMap<>();

    public interface PolyVariantResolver<T extends PsiPolyVariantReference> {
        ResolveResult[] resolve(T ref, boolean incompleteCode);
    }

    public static synchronized ResolveCache getInstance(Project project) {
        return ourCaches.computeIfAbsent(project, p -> new ResolveCache());
    }

    public <T extends PsiPolyVariantReference> ResolveResult[] resolveWithCaching(T ref, PolyVariantResolver<T> resolver,
                                                                                  boolean needToPreventRecursion, boolean incompleteCode) {
        final Object stamp = stampOf(ref);
        synchronized (myResults) {
            final Object[] cached = myResults.get(ref);
            if (cached != null && cached[0].equals(stamp)) return (ResolveResult[]) cached[1];
        }
        final ResolveResult[] result = resolver.resolve(ref, incompleteCode);
        synchronized (myResults) {
            myResults.put(ref, new Object[]{stamp, result});
        }
        return result;
    }

    private static Object stampOf(PsiPolyVariantReference ref) {
        final PsiFile file = ref.getElement() != null ? ref.getElement().getContainingFile() : null;
        return file != null ? file.getText().hashCode() + ":" + file.getTextLength() : "";
    }
}
