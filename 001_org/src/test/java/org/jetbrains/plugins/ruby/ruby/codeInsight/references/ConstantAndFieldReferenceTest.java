/*
 * Checks resolution and completion for constants, fields and globals across files. It also checks
 * renaming: it renames a class, then saves the edited text and runs it with the ruby interpreter
 * to prove the program still works, and it refuses a field name given with its sigil. Each test
 * starts a fresh launcher with animal.rb, whose Animal class assigns a constant, two fields and a
 * global.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.idea.Launcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringFactory;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.jetbrains.plugins.ruby.ruby.codeInsight.CodeInsightTestUtil.CARET;
import static org.jetbrains.plugins.ruby.ruby.codeInsight.CodeInsightTestUtil.complete;
import static org.jetbrains.plugins.ruby.ruby.codeInsight.CodeInsightTestUtil.file;
import static org.jetbrains.plugins.ruby.ruby.codeInsight.CodeInsightTestUtil.resolve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * Constants and fields declared in one file, referred to from another.
 */
public class ConstantAndFieldReferenceTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  /**
   * Started before each test and disposed after it.
   */
  private Launcher launcher;
  /**
   * Shared declarations that the other files refer to.
   */
  private PsiFile animal;

  @Before
  public void start() throws Exception {
    launcher = Launcher.start(folder.getRoot());
    animal = file(launcher, "animal.rb", "class Animal\n  MAX = 10\n  def initialize(name)\n    @name = name\n    @legs = 4\n    $global_count = 1\n  end\nend\n");
  }

  @After
  public void stop() {
    launcher.getProject().dispose();
    launcher.getApplication().dispose();
  }

  @Test
  public void anAssignedConstantIsAMemberOfItsClass() throws Exception {
    PsiFile dog = file(launcher, "dog.rb", "class Dog < Animal\n  def bark\n    MAX\n  end\nend\nAnimal::MAX\nDog::MAX\n");
    // The element enclosing the first MAX token in animal.rb is the declaration every MAX below
    // should reach.
    PsiElement max = animal.findElementAt(animal.getText().indexOf("MAX")).getParent();
    // The bare MAX in Dog#bark reaches Animal's constant through the superclass.
    assertEquals(max, resolve(dog, "MAX\n  end"));
    // The text "MAX\nDog" picks out Animal::MAX.
    assertEquals(max, resolve(dog, "MAX\nDog"));
    // The last MAX in the file is the one in Dog::MAX, so qualifying by the subclass reaches it
    // too.
    assertEquals(max, resolve(dog, "MAX", dog.getText().lastIndexOf("MAX")));
    // Completing after "Animal::" offers the constant by name.
    assertEquals(Arrays.asList("MAX"), complete(file(launcher, "max.rb", "Animal::MA" + CARET + "\n")));
    // a top-level constant is no member of a module
    PsiFile walker = file(launcher, "walker.rb", "MAX = 5\nmodule Walker\nend\nWalker::MAX\n");
    // The offset given is where Walker::MAX begins. The top-level MAX = 5 is not found through
    // Walker.
    assertNull(resolve(walker, "MAX", walker.getText().indexOf("Walker::")));
  }

  @Test
  public void theRootScopeHoldsTheTopLevelOfEveryFile() throws Exception {
    PsiFile dog = file(launcher, "dog.rb", "class Dog < Animal\nend\n::Animal\n");
    // The first "::" in the text is the one before Animal on the last line. Its enclosing colon
    // reference is the root-scoped lookup.
    PsiElement root = PsiTreeUtil.getParentOfType(dog.findElementAt(dog.getText().indexOf("::")), RColonReference.class);
    // ::Animal reaches the class declared in animal.rb, which is another file's top level.
    assertEquals(PsiTreeUtil.findChildOfType(animal, RClass.class), root.getReference().resolve());
    // Only Dog starts with "Do" among the top-level names.
    assertEquals(Arrays.asList("Dog"), complete(file(launcher, "root.rb", "::Do" + CARET + "\n")));
  }

  @Test
  public void fieldsAndGlobalsAreOfferedWithTheirSigilAndInheritedFieldsResolve() throws Exception {
    PsiFile dog = file(launcher, "dog.rb", "class Dog < Animal\n  def bark\n    @name\n  end\nend\n");
    // The @name read in Dog#bark resolves to the first @name in animal.rb, the assignment in
    // Animal#initialize.
    assertEquals(animal.findElementAt(animal.getText().indexOf("@name")).getParent(), resolve(dog, "@name"));
    // The offered name keeps its @ sigil, and the inherited field @legs is the only one starting
    // with "le".
    assertEquals(Arrays.asList("@legs"), complete(file(launcher, "legs.rb", "class Dog < Animal\n  def run\n    @le" + CARET + "\n  end\nend\n")));
    assertEquals(Arrays.asList("$global_count"), complete(file(launcher, "count.rb", "class Dog < Animal\n  def run\n    $glo" + CARET + "\n  end\nend\n")));
  }

  @Test
  public void anAttributeSymbolRefersToItsField() throws Exception {
    // attr_reader names one field by a symbol and one by a string.
    PsiFile shop = file(launcher, "shop.rb", "class Shop\n  attr_reader :name, 'size'\n  def initialize\n    @name = 1\n    @size = 2\n  end\nend\n");
    // The first "name," in the text is the symbol in attr_reader, and it resolves to the @name
    // assignment.
    assertEquals(shop.findElementAt(shop.getText().indexOf("@name")).getParent(), resolve(shop, "name,"));
    // a string names its field too (it has no bare name inside that would resolve on its own)
    assertEquals(shop.findElementAt(shop.getText().indexOf("@size")).getParent(), resolve(shop, "size'"));
  }

  @Test
  public void aGlobalIsOfferedAndResolvesInTheFileThatAssignsIt() throws Exception {
    // The global is assigned at the top of the same file that completes it inside a method.
    PsiFile dog = file(launcher, "dog.rb", "$dog_count = 1\nclass Dog\n  def run\n    $dog" + CARET + "\n  end\nend\n");
    assertEquals(Arrays.asList("$dog_count"), complete(dog));
    PsiFile farm = file(launcher, "farm.rb", "$hens = 3\ndef count\n  $hens\nend\n");
    // The $hens read inside count resolves to the assignment at offset 0.
    assertEquals(farm.findElementAt(0).getParent(), resolve(farm, "$hens\nend"));
  }

  @Test
  public void renamingAClassRenamesEachUseOnceAndRubyRunsTheProgram() throws Exception {
    // The class lives under lib, which main.rb loads with require.
    PsiFile report = file(launcher, "lib/report.rb", "class Report\n  TITLE = 'ok'\nend\n");
    // Report is used twice, as a superclass and as a root-qualified constant, next to a require
    // line that does not name it.
    PsiFile main = file(launcher, "main.rb", "Dir[__dir__ + '/lib/*.rb'].each { |f| require f }\nclass Daily < Report\nend\nputs ::Report::TITLE, Daily.superclass\n");
    // The rename runs on the class declared in report.rb.
    RefactoringFactory.getInstance(launcher.getProject()).createRename(PsiTreeUtil.findChildOfType(report, RClass.class), "Summary").run();
    // Both uses become Summary exactly once, and the require line is unchanged.
    assertEquals("Dir[__dir__ + '/lib/*.rb'].each { |f| require f }\nclass Daily < Summary\nend\nputs ::Summary::TITLE, Daily.superclass\n", main.getText());
    // the documents as the host saves them
    Files.writeString(new File(folder.getRoot(), "main.rb").toPath(), main.getText());
    // The renamed class is saved under lib as summary.rb, which the require pattern in main.rb
    // picks up.
    Files.writeString(new File(folder.getRoot(), "lib/summary.rb").toPath(), report.getText());
    // The ruby executable must be on the path. Errors are merged into the same stream, so a
    // failure message shows up in the compared output.
    Process ruby = new ProcessBuilder("ruby", "main.rb").directory(folder.getRoot()).redirectErrorStream(true).start();
    // TITLE prints "ok", and Daily.superclass prints the renamed class name. readAllBytes waits
    // until the output stream ends.
    assertEquals("ok\nSummary\n", new String(ruby.getInputStream().readAllBytes()));
    // a field is renamed by its name without the sigil: a name given with it is refused with the reason
    try {
      // The @name field is renamed with a new name that includes the sigil.
      RefactoringFactory.getInstance(launcher.getProject()).createRename(animal.findElementAt(animal.getText().indexOf("@name")).getParent(), "@title").run();
      fail();
    }
    catch (IncorrectOperationException e) {
      // The message quotes the refused name.
      assertEquals("'@title' is not a valid name", e.getMessage());
    }
  }
}
