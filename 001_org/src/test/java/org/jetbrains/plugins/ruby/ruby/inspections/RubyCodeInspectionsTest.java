/*
 * Runs six Ruby inspections and the interpreter inspection through the shared base, and compares
 * each reported "text@offset" list against the expected one. For the six, the text holds one
 * offending case and one acceptable case. The interpreter test sets the platform prefix and
 * removes the module's SDK. It then inspects both an in-memory file and a real file in the opened
 * folder, and clears the prefix afterwards.
 */
package org.jetbrains.plugins.ruby.ruby.inspections;

import org.jetbrains.plugins.ruby.ruby.inspections.controlflowconversion.RubyControlFlowConversionInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.hash.RubyHashKeysTypesInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.hash.RubyStringKeysInHashInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.largeclass.RubyTooManyInstanceVariablesInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.largeclass.RubyTooManyMethodsInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.simplify.RubySimplifyBooleanInspection;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiManager;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/**
 * More Ruby inspections as the launcher registers them: each reports the offending code and not the fine code.
 */
public class RubyCodeInspectionsTest extends InspectionTestBase {
  @Test
  public void negatedConditions() {
    // Only the !a at offset 3 in the first if is reported; the plain if and the compound condition
    // of the unless modifier pass.
    assertEquals("[!a@3]", reported(RubyControlFlowConversionInspection.class,
                                                "if !a\n  b\nend\nif a\n  b\nend\nc unless !a && b\n"));
  }

  @Test
  public void oddHashArguments() {
    // Hash["a", 1, "b"] at offset 4 has three arguments, an odd count, while Hash["a", 1] has two
    // and passes.
    assertEquals("[Hash[\"a\", 1, \"b\"]@4]", reported(RubyHashKeysTypesInspection.class, "a = Hash[\"a\", 1, \"b\"]\nb = Hash[\"a\", 1]\n"));
  }

  @Test
  public void stringKeysInHash() {
    // The string key "a" at offset 5 is reported; the symbol key :b passes.
    assertEquals("[\"a\"@5]", reported(RubyStringKeysInHashInspection.class, "h = {\"a\" => 1, :b => 2}\n"));
  }

  @Test
  public void tooManyInstanceVariables() {
    // A assigns ten instance variables, @a to @j, and is reported at its name, offset 6. B assigns
    // nine and is not, so the limit sits between nine and ten.
    assertEquals("[A@6]", reported(RubyTooManyInstanceVariablesInspection.class,
                                   "class A\n  def a\n    @a = @b = @c = @d = @e = @f = @g = @h = @i = @j = 1\n  end\nend\n" +
                                   "class B\n  def a\n    @a = @b = @c = @d = @e = @f = @g = @h = @i = 1\n  end\nend\n"));
  }

  @Test
  public void tooManyMethods() {
    final StringBuilder text = new StringBuilder("module M\n");
    // M gets 26 methods, m0 to m25, and is reported at offset 7, its name after "module ". Class
    // A, with one method, passes.
    for (int i = 0; i < 26; i++) text.append("  def m").append(i).append("\n  end\n");
    text.append("end\nclass A\n  def m\n  end\nend\n");
    assertEquals("[M@7]", reported(RubyTooManyMethodsInspection.class, text.toString()));
  }

  @Test
  public void comparisonWithTrue() {
    // b == true at offset 4 is reported; b && d has no comparison with true.
    assertEquals("[b == true@4]", reported(RubySimplifyBooleanInspection.class, "a = b == true\nc = b && d\n"));
  }

  @Test
  public void fileOfAModuleWithoutInterpreter() throws Exception {
    // Set for this test only and cleared in finally, so other tests run without the prefix.
    System.setProperty("idea.platform.prefix", "Ruby");
    try {
      final File script = folder.newFile("a.rb");
      Files.writeString(script.toPath(), "puts 1\n");
      // the opened folder got this machine's Ruby: the module is taken without it first
      ModuleRootModificationUtil.setModuleSdk(ModuleManager.getInstance(launcher.getProject()).getModules()[0], null);
      // A file parsed from text gives no problem here; only the script found on disk, inside the
      // module that now has no SDK, is reported.
      assertEquals(0, inspect(RubyInterpreterInspection.class, "puts 1\n").size());
      assertEquals("No Ruby interpreter is configured for the module", inspect(RubyInterpreterInspection.class, PsiManager.getInstance(launcher.getProject())
        .findFile(LocalFileSystem.getInstance().refreshAndFindFileByIoFile(script))).get(0).getDescriptionTemplate());
    }
    finally {
      System.clearProperty("idea.platform.prefix");
    }
  }
}
