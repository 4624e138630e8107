/*
 * Checks the types that Ruby code insight infers for assigned variables and for calls, and the
 * declaration that a variable's type leads to. Every test gets a fresh launcher from start and
 * disposes the project, then the application, in stop. Files are created with the file helper, and
 * expressions are picked by a marker string with the expression helper. Where a literal's type
 * must resolve to a named class, a core.rb declaring Fixnum or String is written first.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import com.intellij.codeInsight.navigation.actions.TypeDeclarationProvider;
import com.intellij.idea.Launcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RArrayType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.jetbrains.plugins.ruby.ruby.codeInsight.CodeInsightTestUtil.expression;
import static org.jetbrains.plugins.ruby.ruby.codeInsight.CodeInsightTestUtil.file;
import static org.junit.Assert.*;

/**
 * The types of assigned variables and of calls.
 */
public class CallAndVariableTypeTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;

  @Before
  public void start() throws Exception {
    launcher = Launcher.start(folder.getRoot());
  }

  @After
  public void stop() {
    launcher.getProject().dispose();
    launcher.getApplication().dispose();
  }

  @Test
  public void anAssignedVariableHasTheValuesType() throws Exception {
    // the core class, as the interpreter's stubs declare it
    file(launcher, "core.rb", "class Fixnum\nend\n");
    PsiFile file = file(launcher, "shop.rb", "class Shop\nend\ns = Shop.new\nn = 1\narr = [1]\ns\nn\narr\n");
    // The marker "s\nn" occurs only at the bare s near the end, so the read's type comes from the
    // earlier Shop.new assignment.
    assertEquals("Shop", expression(file, "s\nn").getType().getPresentableName());
    // The literal 1 is typed through the Fixnum class that core.rb declares.
    assertEquals("Fixnum", expression(file, "n\narr").getType().getPresentableName());
    // An array literal gives a collection type rather than a named class, so only the class of the
    // type is checked.
    assertTrue(expression(file, "arr\n").getType() instanceof RArrayType);
  }

  @Test
  public void anElsifBranchDoesNotFlowIntoTheElseBranch() throws Exception {
    file(launcher, "core.rb", "class Fixnum\nend\nclass String\nend\n");
    PsiFile file = file(launcher, "flow.rb", "x = 1\nif a\nelsif b\n  x = 's' if c\nelse\n  x\nend\n");
    // The marker "x\nend" is the read in the else branch, and the String assignment in the elsif
    // branch must not reach it, so only x = 1 counts.
    assertEquals("Fixnum", expression(file, "x\nend").getType().getPresentableName());
    // a branch's type already in the union keeps the union's other members
    PsiFile union = file(launcher, "union.rb", "y = 1\nif a\n  y = 's'\nelsif b\n  y = 2\nend\ny\n");
    // y starts as Fixnum, the if branch adds String, and the elsif adds Fixnum again, so the union
    // reads "Fixnum or String".
    assertEquals("Fixnum or String", expression(union, "y\n").getType().getPresentableName());
  }

  @Test
  public void newWithArgumentsMakesAnInstance() throws Exception {
    // Both the parenthesized form and the bare-argument form of new give an instance type; no
    // core.rb is needed because no literal is typed.
    PsiFile file = file(launcher, "shop.rb", "class Shop\nend\nShop.new(1)\nShop.new 2\n");
    assertEquals("Shop", expression(file, "Shop.new(1)").getType().getPresentableName());
    assertEquals("Shop", expression(file, "Shop.new 2").getType().getPresentableName());
  }

  @Test
  public void aVariableLeadsToTheDeclarationOfItsType() throws Exception {
    PsiFile file = file(launcher, "shop.rb", "class Shop\nend\ns = Shop.new\ns\n");
    TypeDeclarationProvider provider = null;
    // The provider is found among the registered extensions rather than constructed, so the test
    // runs it as registered; the last match is kept.
    for (Object extension : launcher.getApplication().getExtensions("com.intellij.typeDeclarationProvider")) {
      if (extension instanceof RubyTypeDeclarationProvider) provider = (TypeDeclarationProvider)extension;
    }
    // The only declaration expected is the Shop class element of the same file.
    assertArrayEquals(new PsiElement[]{PsiTreeUtil.findChildOfType(file, RClass.class)},
                      provider.getSymbolTypeDeclarations(expression(file, "s\n")));
  }
}
