/*
 * Checks which fields the symbol of class Foo lists as its children: the class variable set in the
 * class body and the instance variable assigned inside a method. The Ruby text also reads @other
 * without ever assigning it and assigns @bar inside the method of nested class Bar. Both of these
 * must be left out of Foo's fields.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import static org.junit.Assert.assertEquals;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFileFactory;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SymbolContainerUtilTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void fieldsAssignedInMethodsAreChildrenOfTheirClass() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final RFile file = (RFile)PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE,
        "class Foo\n  @@count = 0\n  def initialize\n    @name = 'x'\n    puts @other\n  end\n  class Bar\n    def b\n      @bar = 1\n    end\n  end\nend\n");
      // The class is looked up by name in the parsed file, and its symbol is taken from that
      // container.
      final Symbol foo = SymbolUtil.getSymbolByContainer(RContainerUtil.getClassByName(file, "Foo"));
      final List<String> fields = new ArrayList<String>();
      // Each field is rendered as type then name, so @@count appears as "CLASS_FIELD count" with
      // no sigils in the name.
      for (Symbol field : foo.getChildren(Types.FIELDS, null)) fields.add(field.getType() + " " + field.getName());
      // @other is only read and @bar belongs to Bar, so exactly two entries remain, with the class
      // field first.
      assertEquals("[CLASS_FIELD count, INSTANCE_FIELD name]", fields.toString());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
