/*
 * Checks that RCallBaseUtil.getCallType maps a statement's node to the call type registered for
 * its command. The snippet holds five statements, and each one is reached from its first token by
 * the private helper. The expected types are compared by identity, so each type must be a single
 * shared instance.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall;

import static org.junit.Assert.assertSame;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyIncludeExtendCallTypes;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RCallBaseUtilTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void statementCallsGetTheTypeRegisteredForTheirCommand() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText(
        "d.rb", RubyLanguage.INSTANCE, "attr_reader :a\nputs(attr_writer :b)\nFoo.private :c\nrequire 'x'\ninclude Foo\n");
      assertSame(RubyCallTypes.ATTR_READER_CALL, typeOfStatementAt(file, "attr_reader"));
      // puts wraps attr_writer but still gives UNKNOWN. The type comes from the statement's own
      // command, not from the calls nested in its arguments.
      assertSame(RubyCallTypes.UNKNOWN, typeOfStatementAt(file, "puts"));
      // An explicit receiver, as in Foo.private :c, still yields PRIVATE_CALL.
      assertSame(RubyCallTypes.PRIVATE_CALL, typeOfStatementAt(file, "Foo"));
      assertSame(RubyCallTypes.REQUIRE_CALL, typeOfStatementAt(file, "require"));
      // include yields a constant from the separate RubyIncludeExtendCallTypes holder, not from
      // RubyCallTypes.
      assertSame(RubyIncludeExtendCallTypes.INCLUDE_CALL, typeOfStatementAt(file, "include"));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  /**
   * The helper returns Object because its results come from two type holders. It finds the leaf at
   * the first occurrence of text, climbs to its enclosing statement with getStatement and passes
   * that statement's AST node.
   */
  private static Object typeOfStatementAt(PsiFile file, String text) {
    return RCallBaseUtil.getCallType(
      RubyPsiUtil.getInstance().getStatement(file.findElementAt(file.getText().indexOf(text))).getNode());
  }
}
