/*
 * Finds the Ruby usage-type provider among the registered extensions and classifies two uses of a
 * local in an in-memory file. The assignment is a write and the argument of puts is a read.
 * Marking the read with the provider's user-data key turns it into a text occurrence.
 */
package org.jetbrains.plugins.ruby.ruby.lang.findUsages;

import static org.junit.Assert.assertSame;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.usages.impl.rules.UsageType;
import com.intellij.usages.impl.rules.UsageTypeProvider;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RubyUsageTypeProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void writesReadsAndTextOccurrences() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      UsageTypeProvider provider = null;
      for (Object extension : launcher.getApplication().getExtensions("com.intellij.usageTypeProvider")) {
        if (extension instanceof RubyUsageTypeProvider) provider = (UsageTypeProvider)extension;
      }
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("u.rb", RubyLanguage.INSTANCE,
        "x = 1\nputs x\n");
      final PsiElement written = file.findElementAt(0).getParent();
      // Offset 11 is the x after "x = 1\n" and "puts ". The token's parent is the element that
      // gets classified.
      final PsiElement read = file.findElementAt(11).getParent();
      assertSame(UsageType.WRITE, provider.getUsageType(written));
      assertSame(UsageType.READ, provider.getUsageType(read));
      read.putUserData(RubyUsageTypeProvider.TEXT_OCCURRENCE_KEY, true);
      // assertSame checks that the provider returns these exact constant instances.
      assertSame(RubyUsageTypeProvider.TEXT_OCCURRENCE, provider.getUsageType(read));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
