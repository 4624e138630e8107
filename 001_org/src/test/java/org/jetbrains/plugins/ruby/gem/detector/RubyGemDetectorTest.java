/*
 * Exercises the gem detector registered in the started program on files written into a temporary
 * folder: a script with a gemspec line, a Gemfile with its lock file, a lock listing two
 * platforms, and a Bundler config that leaves a group out. Each test writes its files first and
 * then calls detect, which starts the program on the folder, so the files exist before the project
 * opens. Found dependencies go into a sorted set whose string form is compared, so the order of
 * detection does not matter.
 */
package org.jetbrains.plugins.ruby.gem.detector;

import static org.junit.Assert.assertEquals;

import com.intellij.idea.Launcher;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RubyGemDetectorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  /**
   * Set only inside detect, so stop relies on each test having called detect.
   */
  private Launcher launcher;

  @After
  public void stop() {
    launcher.getProject().dispose();
    launcher.getApplication().dispose();
  }

  /** What the registered gem detector finds in the file, the program started on the folder. */
  private Collection<GemDependency> detect(String fileName) throws Exception {
    launcher = Launcher.start(folder.getRoot());
    RubyGemDetector detector = null;
    for (Object extension : launcher.getApplication().getExtensions("org.jetbrains.plugins.ruby.gemDetector")) {
      if (extension instanceof RubyGemDetector) detector = (RubyGemDetector)extension;
    }
    final Project project = launcher.getProject();
    // Passes null as the first argument and finds the file by name among the children of the
    // project's base directory.
    return detector.detect(null, (RFile)PsiManager.getInstance(project).findFile(project.getBaseDir().findChild(fileName)));
  }

  @Test
  public void aScriptRequiresItsGemsAndThoseOfTheGemspec() throws Exception {
    Files.write(new File(folder.getRoot(), "deps.rb").toPath(),
                "source 'https://rubygems.org'\ngem 'rails', '~> 4.0'\ngroup :test do\n  gem 'rspec'\nend\ngemspec\n".getBytes());
    Files.write(new File(folder.getRoot(), "foo.gemspec").toPath(),
                ("Gem::Specification.new do |s|\n  s.name = 'foo'\n  s.add_dependency 'rake', '>= 10', '< 11' # build\n" +
                 "  s.add_development_dependency \"minitest\"\nend\n").getBytes());
    final Set<String> found = new TreeSet<String>();
    for (GemDependency dependency : detect("deps.rb")) {
      // Only rake is recorded with its full string form, so the check covers its two version
      // bounds from the gemspec while the other gems are compared by name.
      found.add(dependency.getName() + (dependency.getName().equals("rake") ? " " + dependency : ""));
    }
    // Expected: rails and rspec from the script, and rake and minitest from foo.gemspec, with the
    // development dependency included; the source line adds nothing.
    assertEquals("[minitest, rails, rake " + GemDependency.create("rake", ">= 10", "< 11") + ", rspec]", found.toString());
  }

  @Test
  public void aLockedGemfileGivesItsGemsAtTheirLockedVersions() throws Exception {
    Files.write(new File(folder.getRoot(), "Gemfile").toPath(),
                "source 'https://rubygems.org'\ngem 'rails', '~> 4.0'\ngem 'rake'\ngroup :test do\n  gem 'rspec'\nend\ngem 'pg', platforms: :ruby\n".getBytes());
    Files.write(new File(folder.getRoot(), "Gemfile.lock").toPath(),
                ("GEM\n  remote: https://rubygems.org/\n  specs:\n    pg (0.17.1)\n    rails (4.0.2)\n      rake (>= 0.8.7)\n" +
                 "    rake (10.1.0)\n    rspec (2.14.1)\n\nPLATFORMS\n  ruby\n\nDEPENDENCIES\n  pg\n  rails (~> 4.0)\n  rake\n  rspec\n").getBytes());
    final Set<String> found = new TreeSet<String>();
    for (GemDependency dependency : detect("Gemfile")) {
      found.add(dependency.getName() + " " + dependency.getVersionString());
    }
    // Each Gemfile gem is pinned with = to its locked version, and bundler >= 0 is added though
    // the Gemfile never names it; the rake requirement listed under rails does not replace rake's
    // own lock entry 10.1.0.
    assertEquals("[bundler >= 0, pg = 0.17.1, rails = 4.0.2, rake = 10.1.0, rspec = 2.14.1]", found.toString());
  }

  @Test
  public void aGemLockedForJavaAndRubyIsKept() throws Exception {
    Files.write(new File(folder.getRoot(), "Gemfile").toPath(), "gem 'rake'\n".getBytes());
    Files.write(new File(folder.getRoot(), "Gemfile.lock").toPath(),
                "GEM\n  specs:\n    rake (10.1.0)\n\nPLATFORMS\n  java\n  ruby\n\nDEPENDENCIES\n  rake\n".getBytes());
    final Set<String> found = new TreeSet<String>();
    for (GemDependency dependency : detect("Gemfile")) {
      found.add(dependency.getName() + " " + dependency.getVersionString());
    }
    // With both java and ruby under PLATFORMS, rake is still reported at its locked version.
    assertEquals("[bundler >= 0, rake = 10.1.0]", found.toString());
  }

  @Test
  public void groupsLeftOutInTheQuotedBundleConfigAreIgnored() throws Exception {
    Files.write(new File(folder.getRoot(), "Gemfile").toPath(), "gem 'rake'\ngroup :test do\n  gem 'rspec'\nend\n".getBytes());
    new File(folder.getRoot(), ".bundle").mkdir();
    Files.write(new File(folder.getRoot(), ".bundle/config").toPath(), "---\nBUNDLE_WITHOUT: \"test\"\n".getBytes());
    final Set<String> found = new TreeSet<String>();
    for (GemDependency dependency : detect("Gemfile")) {
      found.add(dependency.getName());
    }
    // The BUNDLE_WITHOUT value is quoted in the YAML; rspec from the test group is dropped while
    // bundler and rake remain.
    assertEquals("[bundler, rake]", found.toString());
  }
}
