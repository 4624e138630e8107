/*
 * Checks that, in a Ruby file named "Gemfile", the gem call type provider marks the "gem" call
 * with GEM_CALL and no other call. The test walks every call in the parsed file, counts those
 * marked GEM_CALL and checks the command name of each one.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class GemCallTypeProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void gemCallsOfAGemfileGetTheGemCallType() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // The file name "Gemfile" is what puts the file in the provider's scope; the text has one
      // "source" call and one "gem" call.
      PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("Gemfile", RubyLanguage.INSTANCE,
        "source 'https://rubygems.org'\ngem 'rails', '~> 4.2'\n");
      int gemCalls = 0;
      for (RCall call : PsiTreeUtil.findChildrenOfType(file, RCall.class)) {
        // Only GEM_CALL calls are checked and counted, so the "source" call is skipped.
        if (call.getCallType() == GemCallTypeProvider.GEM_CALL) {
          assertEquals("gem", call.getCommand());
          gemCalls++;
        }
      }
      // Exactly one call, the "gem" line, gets the type.
      assertEquals(1, gemCalls);
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
