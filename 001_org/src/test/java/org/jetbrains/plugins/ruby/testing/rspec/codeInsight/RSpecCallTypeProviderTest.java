/*
 * Parses one let, one let! and one subject call in a spec file and collects, for every RCall, the
 * symbols that its call type processes. Each entry records the command, the symbol name and
 * whether the symbol is an RSpecSubjectSymbol.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class RSpecCallTypeProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void letAndSubjectDeclareMethodsOfTheGroup() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText(
        "calc_spec.rb", RubyLanguage.INSTANCE, "let(\"calc\") { 1 }\nlet!(\"9x\") { 2 }\nsubject(\"sum\") { 3 }\n");
      final List<String> declared = new ArrayList<String>();
      for (RCall call : PsiTreeUtil.findChildrenOfType(file, RCall.class)) {
        // The callback returns true so that processing goes on past the first symbol.
        call.getCallType().process(symbol -> {
          declared.add(call.getCommand() + ":" + symbol.getName() + ":" + (symbol instanceof RSpecSymbolDefiningCallType.RSpecSubjectSymbol));
          return true;
        }, null, call, null);
      }
      // Trace: let "calc" gives one symbol, let! "9x" gives none, and subject "sum" gives both sum
      // and a symbol named subject. All of them, the let one included, are RSpecSubjectSymbol
      // instances.
      assertEquals("[let:calc:true, subject:sum:true, subject:subject:true]", declared.toString());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
