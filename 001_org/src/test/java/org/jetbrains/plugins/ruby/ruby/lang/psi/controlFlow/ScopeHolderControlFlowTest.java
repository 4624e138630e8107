/*
 * Checks that a method acts as the scope holder for the code in its body. It checks that the
 * method builds control flow that reaches that code, that it collects the method's local
 * variables, and that the file is the scope holder one level up.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.idea.Launcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScopeHolderControlFlowTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void methodBuildsItsControlFlowAndScope() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final String text = "x = 0\ndef foo(a)\n  b = a\n  b\nend\n";
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("f.rb", RubyLanguage.INSTANCE, text);
      // findElementAt returns the leaf of the final "b"; its parent is the element that the
      // control flow instructions point at.
      final PsiElement lastB = file.findElementAt(text.lastIndexOf("b")).getParent();
      final ScopeHolder holder = ScopeUtil.findScopeHolder(lastB);
      assertTrue(holder instanceof RMethod);
      boolean seen = false;
      for (Instruction instruction : holder.getControlFlow().getInstructions()) {
        seen |= instruction.getElement() == lastB;
      }
      assertTrue(seen);
      // Asking twice must return the same object, so the control flow is built once and then kept.
      assertSame(holder.getControlFlow(), holder.getControlFlow());
      final Set<String> names = new TreeSet<String>();
      for (ScopeVariable variable : ScopeUtil.collectScopeVariables(lastB)) {
        names.add(variable.getName());
      }
      // A TreeSet sorts the names; x, which is assigned at file level, must not appear among the
      // method's variables.
      assertEquals("[a, b]", names.toString());
      // Looking up the holder of the method itself climbs to the file.
      assertSame(file, ScopeUtil.findScopeHolder(holder));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
