// Stand-in of the host platform: gives the gutter marks of elements; a quick pass per element, then a slow
// pass over the elements of a file.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;

public interface LineMarkerProvider {
    LineMarkerInfo getLineMarkerInfo(PsiElement element);

    void collectSlowLineMarkers(List<PsiElement> elements, Collection<LineMarkerInfo> result);
}
