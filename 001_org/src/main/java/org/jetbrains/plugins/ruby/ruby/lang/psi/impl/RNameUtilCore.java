/*
 * Turns Ruby PSI elements into name paths, which are lists of name segments, and converts between
 * those paths and fully qualified strings. getPsiPathRec recursively unwraps names, references,
 * symbols, grouped expressions, class objects and string literals without substitutions into leaf
 * elements, and getPath(PsiElement) keeps the text of each leaf. getFullQualifiedName joins a path
 * with SYMBOL_DELIMITER and can prefix it for global names. getPath(String) splits such a string
 * back into segments, and getName picks the last segment.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

public class RNameUtilCore {
  @NonNls public static final String SYMBOL_DELIMITER = RubyTokenTypes.tCOLON2.toString();
  @NonNls public static final String SHORT_SYMBOL_DELIMITER = RubyTokenTypes.tCOLON.toString();

  @NotNull
  private static List<? extends PsiElement> getPsiPathRec(@Nullable PsiElement psiElement) {
    if (psiElement == null) return Collections.emptyList();
    final PsiElement firstChild = psiElement.getFirstChild();

    if (psiElement instanceof RName) {
      if (psiElement.getParent() instanceof RMethod) {
        // a method name may have separate first and last parts, both belong to the path
        List<? extends PsiElement> result = getPsiPathRec(firstChild);
        final PsiElement child = psiElement.getLastChild();
        // When the first and last child are the same node, concatenating both would repeat that
        // segment, so it is added only once.
        if (firstChild != child) {
          result = ContainerUtil.concat(result, getPsiPathRec(child));
        }
        return result;
      }
      // For a name whose parent is not a method, only the first child is followed, so any later
      // children do not appear in the path.
      return getPsiPathRec(firstChild);
    }

    if (psiElement instanceof RClassObject) {
      return getPsiPathRec(((RClassObject)psiElement).getExpression());
    }

    if (psiElement instanceof RGroupedExpression) {
      return getPsiPathRec(((RGroupedExpression)psiElement).getExpression());
    }

    if (psiElement instanceof RReference) {
      final RReference reference = (RReference)psiElement;
      // The receiver's segments come before the value's. For example, a receiver that flattens to
      // [A] and a value that flattens to [B] give [A, B]; nested receivers recurse the same way.
      return ContainerUtil.concat(getPsiPathRec(reference.getReceiver()),
                                  getPsiPathRec(reference.getValue()));
    }

    if (psiElement instanceof RSymbol) {
      return getPsiPathRec(((RSymbol)psiElement).getContent());
    }

    // A literal with expression substitutions is not unwrapped: it falls through and the whole
    // literal becomes one segment.
    if (psiElement instanceof RStringLiteral && !((RStringLiteral)psiElement).hasExpressionSubstitutions()) {
      return ((RStringLiteral)psiElement).getPsiContent();
    }

    return Collections.singletonList(psiElement);
  }

  @NotNull
  public static List<String> getPath(@Nullable PsiElement psiElement) {
    final List<String> commonPath = new ArrayList<String>();
    // Each segment is the leaf element's source text.
    for (PsiElement item : getPsiPathRec(psiElement)) {
      commonPath.add(item.getText());
    }
    return commonPath;
  }

  /**
   * @return the names from the outermost container down to the container: [A, B] for class B in module A
   */
  @NotNull
  public static List<String> getFqnForContainer(@NotNull RContainer container) {
    return org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil.getContainerPath(container);
  }

  @NotNull
  public static String getName(@NotNull List<String> fullPath) {
    // An empty path yields "", so a caller cannot tell an empty path from a blank last segment.
    return fullPath.size() > 0 ? fullPath.get(fullPath.size() - 1) : "";
  }

  public static String getFullQualifiedNameByPath(List<String> path) {
    return StringUtil.join(path, SYMBOL_DELIMITER);
  }

  @NotNull
  public static String getFullQualifiedName(@NotNull List<String> path, boolean isGlobal) {
    String fullQualifiedName = getFullQualifiedNameByPath(path);
    // A global name gets one extra leading delimiter: path [A, B] becomes delimiter, A, delimiter,
    // B.
    fullQualifiedName = isGlobal ? SYMBOL_DELIMITER + fullQualifiedName : fullQualifiedName;
    return fullQualifiedName;
  }

  @NotNull
  public static List<String> getPath(@NotNull String fullQualifiedName) {
    // Reverses getFullQualifiedNameByPath. StringUtil.split drops empty pieces, so a leading
    // global delimiter leaves no empty segment, and the global flag is not recovered.
    return StringUtil.split(fullQualifiedName, SYMBOL_DELIMITER);
  }
}
