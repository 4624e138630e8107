/*
 * Builds a small Rails tree on disk with a CoffeeScript manifest and assets under app and vendor.
 * It then checks how Sprockets require directives in comments resolve and how uses of an asset are
 * found. setUp writes the files before Launcher.start so the project sees them at startup, and it
 * marks the module as Rails through RubyTestHelper. Each test takes the last reference of each
 * comment as the directive argument and compares what it resolves to. That target is a file or
 * folder, written relative to the temporary root.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.idea.Launcher;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.*;

/**
 * CoffeeScript assets, whose comments the Ruby parser reads alike ("#= require foo").
 */
public class SprocketsReferenceTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher myLauncher;

  @Before
  public void setUp() throws Exception {
    // The manifest has four directives: foo beside it in app, lib/bar and jquery under vendor, and
    // require_tree with the current folder, which resolves to a directory.
    RubyTestHelper.write(folder.getRoot(), "app/assets/javascripts/application.js.coffee", "#= require foo\n#= require lib/bar\n#= require jquery\n#= require_tree .\nalert 1\n");
    RubyTestHelper.write(folder.getRoot(), "app/assets/javascripts/foo.js.coffee", "foo = 1\n");
    RubyTestHelper.write(folder.getRoot(), "vendor/assets/javascripts/lib/bar.coffee", "bar = 2\n");
    RubyTestHelper.write(folder.getRoot(), "vendor/assets/javascripts/jquery.js", "var jQuery;\n");
    myLauncher = Launcher.start(folder.getRoot());
    Module module = RubyTestHelper.railsModule(myLauncher);
    // Maps the coffee extension to the Ruby file type; the tests rely on this to find PsiComment
    // elements in the .coffee assets.
    FileTypeManager.getInstance().associateExtension(RubyFileType.RUBY, "coffee");
  }

  @After
  public void tearDown() {
    myLauncher.getApplication().dispose();
  }

  @Test
  public void directivesResolveInTheAssetLoadPaths() {
    List<String> targets = new ArrayList<String>();
    for (PsiComment comment : PsiTreeUtil.collectElementsOfType(psi("app/assets/javascripts/application.js.coffee"), PsiComment.class)) {
      PsiReference[] references = comment.getReferences();
      // A null target is recorded as null, so a failed resolve shows up in the compared list
      // instead of throwing.
      PsiElement target = references[references.length - 1].resolve();
      // The path is cut after the root path plus one separator character, so a root of /tmp/x
      // leaves app/assets/javascripts/foo.js.coffee.
      targets.add(target == null ? null : ((com.intellij.psi.PsiFileSystemItem)target).getVirtualFile().getPath().substring(folder.getRoot().getPath().length() + 1));
    }
    // Entries follow comment order. foo resolves to foo.js.coffee, lib/bar to the vendor
    // bar.coffee, jquery to the vendor jquery.js, and require_tree . to the manifest's own folder.
    assertEquals("[app/assets/javascripts/foo.js.coffee, vendor/assets/javascripts/lib/bar.coffee, vendor/assets/javascripts/jquery.js, app/assets/javascripts]", targets.toString());
  }

  @Test
  public void directivesOfJavaScriptAndCssCommentsResolve() throws Exception {
    // The URL sits in a string, not a comment; the two-entry expected list needs exactly one
    // comment from each of the two files.
    RubyTestHelper.write(folder.getRoot(), "app/assets/javascripts/admin.js", "var url = 'http://x';\n//= require foo\n");
    RubyTestHelper.write(folder.getRoot(), "app/assets/stylesheets/application.css", "/*\n *= require_tree .\n */\nbody {}\n");
    List<String> targets = new ArrayList<String>();
    for (String path : new String[]{"app/assets/javascripts/admin.js", "app/assets/stylesheets/application.css"}) {
      for (PsiComment comment : PsiTreeUtil.collectElementsOfType(psi(path), PsiComment.class)) {
        PsiReference[] references = comment.getReferences();
        // There is no null check here, so a directive that does not resolve ends the test with a
        // NullPointerException.
        targets.add(((com.intellij.psi.PsiFileSystemItem)references[references.length - 1].resolve()).getName());
      }
    }
    // foo in admin.js reaches the coffee asset in the same javascripts folder, and require_tree .
    // in the stylesheet gives its own folder, named stylesheets.
    assertEquals("[foo.js.coffee, stylesheets]", targets.toString());
  }

  @Test
  public void usesOfAnAssetAreFoundByTheDoubleExtensionSearch() {
    // Only the manifest's "#= require foo" points at foo.js.coffee in this test, since admin.js is
    // written only by the other test.
    Collection<PsiReference> found = ReferencesSearch.search(psi("app/assets/javascripts/foo.js.coffee")).findAll();
    assertEquals(1, found.size());
    assertEquals("#= require foo", found.iterator().next().getElement().getText());
  }

  /**
   * Turns a path relative to the project base directory into its PsiFile.
   */
  private PsiFile psi(String path) {
    return PsiManager.getInstance(myLauncher.getProject()).findFile(myLauncher.getProject().getBaseDir().findFileByRelativePath(path));
  }
}
