/*
 * Checks that `RakeCallTypeProvider` types the calls in a Rakefile built in memory. The file is
 * parsed from text, the call type of every call inside it is collected, and the `NAMESPACE`,
 * `DESC` and `TASK` types must all be among them.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class RakeCallTypeProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void rakeCallsOfARakefileGetTheRakeCallTypes() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("Rakefile", RubyLanguage.INSTANCE,
        "namespace :db do\n  desc 'Migrate'\n  task :migrate => :environment do\n  end\nend\n");
      List<Object> types = new ArrayList<Object>();
      // `findChildrenOfType` walks all descendants, so the calls nested inside the `namespace`
      // block are collected too.
      for (RCall call : PsiTreeUtil.findChildrenOfType(file, RCall.class)) {
        types.add(call.getCallType());
      }
      assertTrue(types.toString(), types.contains(RakeCallTypeProvider.NAMESPACE));
      assertTrue(types.toString(), types.contains(RakeCallTypeProvider.DESC));
      assertTrue(types.toString(), types.contains(RakeCallTypeProvider.TASK));
    }
    finally {
      // The project is disposed before the application that holds it.
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
