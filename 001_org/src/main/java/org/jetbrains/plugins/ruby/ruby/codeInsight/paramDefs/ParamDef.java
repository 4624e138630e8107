/*
 * Base type for one parameter definition, with hooks for completion, inspection, reference
 * resolution, renaming, binding and description that default to doing nothing. toExpr wraps the
 * definition in a ParamDefLeaf so it can be nested inside matcher expressions. getVariants is
 * final and post-processes the subclass's getAllVariants: it drops values already written beside
 * the current one and collapses variants that differ only in quoting. The private helpers read the
 * comparable text of keys, symbols and string literals for that filtering.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.descgen.Formatter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefLeaf;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;

public abstract class ParamDef implements ParamDefExpressionConvertable {

  /**
   * Written only through setParent and read only through getParent.
   */
  private ParamDef parent;

  @SuppressWarnings({"SameReturnValue"})
  @Nullable
  public
  final Collection<LookupElement> getVariants(final ParamContext paramContext) {
    // A null from the subclass means no completion and is passed through as null, unlike an empty
    // collection, which yields an empty list.
    final Collection<? extends LookupElement> allVariants = getAllVariants(paramContext);
    try {
      if (allVariants == null) {
        return null;
      }
    }
    catch (IllegalStateException e) {
      throw e;
    }

    final Set<String> excludeVariants = new HashSet<String>();


    final PsiElement parentOfCurrent = paramContext.getValueElement().getParent();

    final PsiElement[] children = parentOfCurrent.getChildren();

    try {
      // A value inside a key/value pair gets a copy of every variant unfiltered, since the pair's
      // children are its own key and value rather than other arguments.
      if (parentOfCurrent instanceof RAssoc) {
        return new ArrayList<LookupElement>(allVariants);
      }

      for (PsiElement element : children) {
        if (element != paramContext.getValueElement()) {
          // A pair sibling contributes its key text, symbols and string literals contribute their
          // element text, and anything else contributes its raw text.
          excludeVariants.add(getKeyOrElementText(element));
        }
      }
    }
    catch (IllegalStateException e) {
      throw e;
    }

    final List<LookupElement> result = new ArrayList<LookupElement>();

    final Set<String> addedSymbols = new HashSet<String>();

    for (LookupElement element : allVariants) {
      try {
        if (element == null) continue;
      }
      catch (IllegalStateException e) {
        throw e;
      }

      // Strips one pair of matching quotes, so 'x' and "x" both compare as x, and addedSymbols
      // drops whichever comes second.
      final String text = unquote(element.getLookupString());

      //to skip both "a" and :a variants
      try {
        if (excludeVariants.contains(text) || addedSymbols.contains(text)) {
          continue;
        }
      }
      catch (IllegalStateException e) {
        throw e;
      }

      try {
        // A symbol variant ":x" is also skipped when plain x is already written among the
        // neighbours.
        if (text.startsWith(":") && excludeVariants.contains(text.substring(1))) {
          continue;
        }
      }
      catch (IllegalStateException e) {
        throw e;
      }

      result.add(element);
      addedSymbols.add(text);
    }

    return result;
  }

  @Nullable
  public Collection<? extends LookupElement> getAllVariants(final ParamContext paramContext) {
    // Default: no variants, so getVariants returns an empty list.
    return Collections.emptyList();
  }


  @NotNull
  public InspectionResult inspectReference(final ParamContext paramContext) {
    try {
      // The default inspection reports nothing and is anchored at the value element.
      final InspectionResult result = InspectionResult.createEmptyResult(paramContext.getValueElement());
      if (result == null) {
        throw new IllegalStateException(
            String.format("@NotNull method %s.%s must not return null", "org/jetbrains/plugins/ruby/ruby/codeInsight/paramDefs/ParamDef", "inspectReference"));
      }
      return result;
    }
    catch (IllegalStateException e) {
      throw e;
    }
  }

  @Nullable
  public PsiElement resolveReference(final ParamContext context) {
    return null;
  }


  public ParamDef getParent() {
    return parent;
  }

  @SuppressWarnings({"NullableProblems"})
  public void setParent(final ParamDef parent) {
    this.parent = parent;
  }

  @SuppressWarnings({"SameReturnValue"})
  public Map<String, String> getDescription(final Formatter formatter) {
    return Collections.emptyMap();
  }


  /**
   * Recurses once for a pair, so a key => value sibling is compared by its key.
   */
  private static String getKeyOrElementText(final PsiElement element) {
    try {
      if ((element instanceof RSymbol) || (element instanceof RStringLiteral)) {
        return RubyPsiUtil.getInstance().getElementText(element);
      }
    }
    catch (IllegalStateException e) {
      throw e;
    }

    if (element instanceof RAssoc) {
      return getKeyOrElementText(((RAssoc)element).getKey());
    }
    return element.getText();
  }


  /**
   * Only matching outer quotes are removed, so 'a" and unquoted text are returned unchanged.
   */
  private static String unquote(String text) {
    try {
      if (text.startsWith("'") && text.endsWith("'")) {
        return text.substring(1, text.length() - 1);
      }
      if (text.startsWith("\"") && text.endsWith("\"")) {
        return text.substring(1, text.length() - 1);
      }
    }
    catch (IllegalStateException e) {
      throw e;
    }

    return text;
  }


  public static String getTextPresentationForPsiElement(@NotNull final RPsiElement psiElement) {
    try {
      if (psiElement == null) {
        throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "psiElement",
                                                         "org/jetbrains/plugins/ruby/ruby/codeInsight/paramDefs/ParamDef", "getTextPresentationForPsiElement"));
      }
    }
    catch (IllegalStateException e) {
      throw e;
    }

    try {
      // Symbols keep their full source text, while other elements use RubyPsiUtil's element text.
      if (psiElement instanceof RSymbol) {
        return psiElement.getText();
      }
    }
    catch (IllegalStateException e) {
      throw e;
    }

    return RubyPsiUtil.getInstance().getElementText(psiElement);
  }




  @Nullable
  public String handleRename(final ParamContext context, final String newName) {
    // By default the reference text becomes the new name unchanged.
    return newName;
  }

  @Nullable
  public String handleBindToElement(final ParamContext context, final PsiElement element) {
    // Returns null unless a subclass overrides it.
    return null;
  }

  @Override
  @NotNull
  public ParamDefExpression toExpr() {
    try {
      // Wraps this definition as a single leaf so it can be nested in seq, either, repeat and hash
      // expressions.
      final ParamDefLeaf paramDefLeaf = new ParamDefLeaf(this);
      if (paramDefLeaf == null) {
        throw new IllegalStateException(
            String.format("@NotNull method %s.%s must not return null", "org/jetbrains/plugins/ruby/ruby/codeInsight/paramDefs/ParamDef", "toExpr"));
      }
      return paramDefLeaf;
    }
    catch (IllegalStateException e) {
      throw e;
    }
  }
}
