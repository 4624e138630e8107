package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The files a file loads, in the order Ruby processes them. Declarations are ordered by it: those
 * of files processed earlier come first, those of files not in the map last, and within one file
 * by their place in it.
 */
public class RubyProcessedFilesMap {
  private final Map<VirtualFile, Integer> myOrder = new HashMap<VirtualFile, Integer>();

  public RubyProcessedFilesMap(@NotNull final Collection<VirtualFile> processedFiles) {
    for (VirtualFile file : processedFiles) {
      if (!myOrder.containsKey(file)) {
        myOrder.put(file, myOrder.size());
      }
    }
  }

  private int getOrder(final PsiElement element) {
    final Integer order = myOrder.get(PsiUtilCore.getVirtualFile(element));
    return order != null ? order : Integer.MAX_VALUE;
  }

  @NotNull
  public <T extends PsiElement> Comparator<T> getComparator() {
    return new Comparator<T>() {
      public int compare(final T o1, final T o2) {
        final int byFile = Integer.compare(getOrder(o1), getOrder(o2));
        return byFile != 0 ? byFile : Integer.compare(o1.getTextOffset(), o2.getTextOffset());
      }
    };
  }
}
