/*
 * Gathers the global variables declared inside a holder, either from its stub tree when a stub is
 * given or by walking its PSI children. Both paths leave nested holders alone, so the globals
 * declared inside those holders stay with them and are not collected here.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RGlobalVarHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RGlobalVarHolderUtil {

  private RGlobalVarHolderUtil() {}

  @NotNull
  public static List<RGlobalVariable> collectGlobalVarDeclarations(final RGlobalVarHolder holder, StubElement stub) {
    final List<RGlobalVariable> list = new ArrayList<RGlobalVariable>();

    // A non-null stub takes precedence, and the holder's PSI children are then not visited at all.
    if (stub != null) {
      RHolderUtil.collectStubElements(RGlobalVariable.class, RGlobalVarHolder.class, list, stub);
    } else {
      holder.acceptChildren(new RubyElementVisitor() {
        public void visitRGlobalVariable(RGlobalVariable globalVariable) {
          // Only occurrences that the Ruby PSI utility judges to be declarations are kept, so
          // plain reads of the same global are skipped.
          if (RubyPsiUtil.getInstance().isDeclaration(globalVariable))
            RHolderUtil.addDeclaration(list, globalVariable);
        }

        // Descent continues through ordinary elements but halts at any nested RGlobalVarHolder.
        public void visitElement(final PsiElement e) {
          if (!(e instanceof RGlobalVarHolder)) {
            e.acceptChildren(this);
          }
        }
      });
    }
    return list;
  }

}
