/*
 * Checks the symbol built for a whole Ruby file: it is a TopLevelSymbol of type FILE, and its
 * direct children are only the file's own definitions. A processor walks those children and
 * records each one's type, name and parent name. The test then looks up the top-level method by
 * name and type. Finally it checks that the symbol of that method's own container leads back to
 * the file as its root.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFileFactory;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TopLevelSymbolTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void fileSymbolHoldsItsDefinitions() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final RFile file = (RFile)PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE,
        "class Foo\n  def bar\n  end\n  def baz\n  end\nend\ndef top\nend\n");
      final Symbol root = SymbolUtil.getSymbolByContainer(file);
      assertTrue(root instanceof TopLevelSymbol);
      assertEquals(Type.FILE, root.getType());
      // the class's methods are the class's, not the file's
      final List<String> names = new ArrayList<String>();
      // processChildren takes the processor and the file as the context of the walk.
      root.getChildren().processChildren(new SymbolPsiProcessorAdapter() {
        @Override
        public boolean process(Symbol symbol) {
          names.add(symbol.getType() + " " + symbol.getName() + " in " + symbol.getParentSymbol().getName());
          // Returning false would stop the walk, but baz is never a direct child of the file, so
          // every child is visited here.
          return !"baz".equals(symbol.getName());
        }
      }, file);
      // Only Foo and top appear, both with parent a.rb; bar and baz stay under Foo's symbol.
      assertEquals("[CLASS Foo in a.rb, INSTANCE_METHOD top in a.rb]", names.toString());
      // A top-level def is typed INSTANCE_METHOD, so that type must be passed for the lookup to
      // find it.
      final Symbol top = root.getChildren().getSymbolByNameAndType("top", Type.INSTANCE_METHOD, file);
      assertNotNull(top);
      // The method's PSI element is itself a container, and the root symbol of that container's
      // symbol must wrap the same file.
      assertEquals(file, SymbolUtil.getSymbolByContainer((RContainer)top.getPsiElement()).getRootSymbol().getPsiElement());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
