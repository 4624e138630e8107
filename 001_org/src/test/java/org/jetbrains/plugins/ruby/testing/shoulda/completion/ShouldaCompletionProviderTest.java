/*
 * Checks that ShouldaCompletionProvider offers Shoulda methods only where they fit, and that a
 * chosen item inserts parentheses. A small Shoulda library and a FooTest class are written into
 * the project folder, their symbols are looked up, and items are built for three method and class
 * pairs. One item is then inserted into an in-memory editor to see the text and caret it leaves.
 */
package org.jetbrains.plugins.ruby.testing.shoulda.completion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.OffsetMap;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.idea.Launcher;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFileFactory;

import java.io.File;
import java.nio.file.Files;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShouldaCompletionProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void shouldaMethodsAreOfferedOnClassesWhereShouldaIsLoaded() throws Exception {
    // Written before the launcher starts so that the symbol lookups below can find
    // Shoulda::Matchers and FooTest in the project.
    Files.write(new File(folder.getRoot(), "shoulda.rb").toPath(),
                ("module Shoulda\n  module Context\n    class Context\n    end\n  end\n" +
                 "  module Matchers\n    def validate_presence_of(a)\n    end\n  end\nend\n" +
                 "class FooTest\n  def should_be_valid\n  end\n  def other\n  end\nend\n").getBytes());
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      ShouldaCompletionProvider provider = null;
      // Picks the provider out of every registered Ruby completion provider; the last matching
      // instance wins.
      for (Object extension : launcher.getApplication().getExtensions("org.jetbrains.plugins.ruby.rubyCompletionProvider")) {
        if (extension instanceof ShouldaCompletionProvider) provider = (ShouldaCompletionProvider)extension;
      }
      final Project project = launcher.getProject();
      final Symbol test = SymbolUtil.findSymbol(project, Type.CLASS, "FooTest", null);
      final Symbol matchers = SymbolUtil.findSymbol(project, Type.MODULE, "Shoulda::Matchers", null);
      final Symbol should = test.getChildren().getSymbolByNameAndType("should_be_valid", Type.INSTANCE_METHOD, null);
      final Symbol other = test.getChildren().getSymbolByNameAndType("other", Type.INSTANCE_METHOD, null);
      final Symbol validate = matchers.getChildren().getSymbolByNameAndType("validate_presence_of", Type.INSTANCE_METHOD, null);

      // `other` has no Shoulda meaning, so no item is built for it.
      assertNull(provider.createLookupItem(other, "other", false, test, null, true, null, null));
      // A `should_` method is not offered on the Matchers module, only on a test class.
      assertNull(provider.createLookupItem(should, "should_be_valid", false, matchers, null, true, null, null));
      // A matcher from Shoulda::Matchers is offered on FooTest.
      assertNotNull(provider.createLookupItem(validate, "validate_presence_of", false, test, null, true, null, null));

      // Chosen, the item writes the parentheses of the method, which takes no parameters.
      final LookupElement item = provider.createLookupItem(should, "should_be_valid", false, test, null, true, null, null);
      final DocumentImpl document = new DocumentImpl("x.should_be_valid");
      final Editor editor = EditorFactory.getInstance().createEditor(document, project);
      final OffsetMap offsets = new OffsetMap();
      // The tail offset is the end of "x.should_be_valid", so insertion happens after the method
      // name.
      offsets.addOffset(InsertionContext.TAIL_OFFSET, document.getTextLength());
      // '\n' is passed as the completion character, as if the item were chosen with Enter.
      item.handleInsert(new InsertionContext(offsets, '\n', PsiFileFactory.getInstance(project).createFileFromText("a.rb", RubyLanguage.INSTANCE, ""), editor));
      // Empty parentheses are written because the method takes no parameters.
      assertEquals("x.should_be_valid()", document.getText());
      // The caret ends up after ")", at the end of the document.
      assertEquals(document.getTextLength(), editor.getCaretModel().getOffset());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
