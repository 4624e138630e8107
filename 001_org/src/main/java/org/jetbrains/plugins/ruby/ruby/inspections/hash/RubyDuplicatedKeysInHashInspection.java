/*
 * Reports repeated keys in hash lists, call argument lists and bracket index expressions, offering
 * `RubyRemoveHashKeyFix` on each. Most checks run in two passes over the keys. The first pass
 * counts every key in a `HashChecker`, and the second flags each key whose count is above one, so
 * every occurrence of a repeated key is marked. Argument lists are handled differently: one
 * backward pass over a set of names flags all but the last occurrence. `HashChecker` sends each
 * key to a per-kind `RubyHashTypeChecker`, which counts it by its text.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.hash;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;

public class RubyDuplicatedKeysInHashInspection extends RubyInspection {

  public static final String SHORT_NAME = "RubyDuplicatedKeysInHashInspection";

  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.duplicated.keys.in.hash");
  }

  @NotNull
  public String getShortName() {
    return SHORT_NAME;
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder,
                                        final boolean isOnTheFly) {
    return new DuplicateKeysInHashVisitor(holder);
  }

  private static class DuplicateKeysInHashVisitor extends RubyInspectionVisitor {

    public DuplicateKeysInHashVisitor(final ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRAssocList(RAssocList assocList) {
      checkAssocKeys(assocList.getElements());
    }

    @Override
    public void visitRListOfExpressions(RListOfExpressions listOfExpressions) {
      if (listOfExpressions == null) return;
      // Only lists nested inside a method call are checked; the strict lookup skips the list
      // itself.
      if (PsiTreeUtil.getParentOfType(listOfExpressions, RCall.class, true) == null) {
        return;
      }
      Set<String> names = new HashSet<String>();
      // Walking backwards means the last pair with a name is recorded first. For `f(a: 1, a: 2)`,
      // `a: 2` adds `a`, then `a: 1` fails to add and the whole pair `a: 1` is reported.
      for (PsiElement child = listOfExpressions.getLastChild(); child != null; child = child.getPrevSibling()) {
        if (child instanceof RAssoc) {
          RPsiElement key = ((RAssoc) child).getKey();
          if (key != null && (key instanceof RSymbol || key instanceof RAssocKey)) {
            if (!names.add(key.getName())) {
              reportDuplicateKey((RAssoc)child);
            }
          }
        }
      }
    }

    @Override
    public void visitRArrayIndexing(RArrayIndexing arrayIndexing) {
      // Syntax kinds outside these three cases are not checked.
      switch (RubyHashUtil.checkSyntax(arrayIndexing)) {
        case ASSOC_TYPE:
          checkAssocKeys(arrayIndexing.getIndexes());
          break;
        case ARRAY_TYPE:
          checkArrayKeys(arrayIndexing.getIndexes());
          break;
        case LIST_TYPE:
          checkLiteralKeys(arrayIndexing.getIndexes());
          break;
      }
    }

    /**
     * Keys and values alternate in this form. For indexes `[k1, v1, k2, v2]` only `k1` and `k2`
     * are counted and checked, and new-style assoc keys are not recognised here.
     */
    private void checkLiteralKeys(final List<RPsiElement> elements) {
      final HashChecker checker = new HashChecker(false);
      for (int i = 0; i < elements.size(); i += 2) {
        checker.acceptElement(elements.get(i));
      }
      for (int i = 0; i < elements.size(); i += 2) {
        final RPsiElement key = elements.get(i);
        if (checker.checkElementCount(key)) {
          reportDuplicateKey(key);
        }
      }
    }

    private void checkAssocKeys(final List<RPsiElement> elements) {
      // Symbols and new-style assoc keys are both allowed here, because pair keys can be written
      // either way.
      final HashChecker checker = new HashChecker(true);
      for (RPsiElement element : elements) {
        if (element instanceof RAssoc) {
          checker.acceptElement(((RAssoc)element).getKey());
        }
      }
      for (RPsiElement element : elements) {
        if (element instanceof RAssoc) {
          final RPsiElement key = ((RAssoc)element).getKey();
          if (checker.checkElementCount(key)) {
            reportDuplicateKey(key);
          }
        }
      }
    }

    private void checkArrayKeys(final List<RPsiElement> elements) {
      final HashChecker checker = new HashChecker(false);
      // Keys are gathered by `RubyHashUtil` and then counted and checked like the other kinds.
      final List<RPsiElement> keys = RubyHashUtil.collectKeysFromArray(elements, false);
      for (RPsiElement key : keys) {
        checker.acceptElement(key);
      }
      for (RPsiElement key : keys) {
        if (checker.checkElementCount(key)) {
          reportDuplicateKey(key);
        }
      }
    }

    private void reportDuplicateKey(final RPsiElement key) {
      registerProblem(key, RBundle.message("inspection.duplicated.keys.in.hash.msg"), new RubyRemoveHashKeyFix());
    }
  }

  /**
   * Holds an ordered list of per-kind counters: literal keys first, then symbol keys. A key is
   * counted in every counter whose type test it passes.
   */
  private final static class HashChecker {

    private final List<? extends RubyHashTypeChecker> checkers;

    public HashChecker(final boolean symbolAllowed) {
      List<RubyHashTypeChecker> checkers = new ArrayList<RubyHashTypeChecker>();
      checkers.add(new RubyHashTypeChecker() {
        public boolean isInstance(RPsiElement psi) {
          return psi instanceof RLiteral;
        }

        public String getElementText(final RPsiElement psiElement) {
          return ((RLiteral)psiElement).getContent();
        }
      });
      // When `symbolAllowed` is set, the second counter also takes assoc keys, reading their text
      // from `getName` instead of the symbol content.
      if (symbolAllowed) {
        checkers.add(new RubyHashTypeChecker() {
          public boolean isInstance(RPsiElement psi) {
            return psi instanceof RSymbol || psi instanceof RAssocKey;
          }

          public String getElementText(final RPsiElement psiElement) {
            if (psiElement instanceof RSymbol) {
              return ((RSymbol)psiElement).getContent().getText();
            }
            //assoc key
            return psiElement.getName();
          }
        });
      } else {
        checkers.add(new RubyHashTypeChecker() {
          public boolean isInstance(RPsiElement psi) {
            return psi instanceof RSymbol;
          }

          public String getElementText(final RPsiElement psiElement) {
            return ((RSymbol)psiElement).getContent().getText();
          }
        });
      }
      this.checkers = checkers;
    }

    /**
     * Returns whether at least one counter took the element. A null or unsupported key is counted
     * nowhere.
     */
    public boolean acceptElement(RPsiElement element) {
      boolean found = false;
      for (RubyHashTypeChecker checker : checkers) {
        if (checker.isInstance(element)) {
          checker.put(element);
          found = true;
        }
      }
      return found;
    }

    /**
     * The first counter whose type test matches decides the result. Keys of any other kind, or a
     * null key, always give false and are never reported.
     */
    public boolean checkElementCount(RPsiElement symbol) {
      for (RubyHashTypeChecker checker : checkers) {
        if (checker.isInstance(symbol)) {
          return checker.get(symbol) > 1;
        }
      }
      return false;
    }

  }

}
