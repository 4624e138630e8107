/*
 * Runs the gem inspection over a Gemfile that names three gems, with a Ruby SDK added through the
 * test helper. Each reported problem is compared as element text, description and the name of its
 * first quick fix. The launcher, the folder and the inspect helper come from the base class.
 */
package org.jetbrains.plugins.ruby.gem.inspection;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.psi.PsiManager;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.inspections.InspectionTestBase;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class GemInspectionTest extends InspectionTestBase {
  @Test(timeout = 60000)
  public void reportsGemsNotInstalledAndDeprecatedOnesOfTheGemfile() throws Exception {
    RubyTestHelper.write(folder.getRoot(), "Gemfile", "gem 'rake'\ngem 'milhouse-spork'\ngem 'no_such_gem'\n");
    Sdk sdk = RubyTestHelper.addRubySdk(launcher);
    try {
      List<String> reported = new ArrayList<String>();
      for (ProblemDescriptor problem : inspect(GemInspection.class,
                                               PsiManager.getInstance(launcher.getProject()).findFile(launcher.getProject().getBaseDir().findChild("Gemfile")))) {
        // Only the first fix of each problem is recorded; milhouse-spork yields two problems, not
        // installed and deprecated, while rake yields none.
        reported.add(problem.getPsiElement().getText() + ": " + problem.getDescriptionTemplate() + " " + problem.getFixes()[0].getName());
      }
      assertEquals("gem 'milhouse-spork': Gem 'milhouse-spork' is not installed for the SDK '" + sdk.getName() +
                   "' Install the missing gems with bundler (bundle install)\n" +
                   "gem 'milhouse-spork': Gem 'milhouse-spork' is deprecated: use 'spork' Use gem 'spork' >=0.9.0.rc9\n" +
                   "gem 'no_such_gem': Gem 'no_such_gem' is not installed for the SDK '" + sdk.getName() +
                   "' Install the missing gems with bundler (bundle install)", String.join("\n", reported));
    }
    finally {
      // Removes the SDK from the global table even when an assertion fails.
      ProjectJdkTable.getInstance().removeJdk(sdk);
    }
  }
}
