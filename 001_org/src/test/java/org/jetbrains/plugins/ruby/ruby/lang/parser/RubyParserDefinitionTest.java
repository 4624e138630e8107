/*
 * Checks that files created with the Ruby language get Ruby syntax tree elements, and that these
 * trees stay in step with edits made through the tree and through the document. Each test starts
 * its own launcher in the temporary folder and creates an in-memory Ruby file from text. It then
 * finds nodes with PsiTreeUtil, or by a character offset, and asserts on their element types and
 * accessors. The tests cover replacing a statement, typing into the document, and the parts
 * exposed by loops, when clauses, rescue blocks, parameter lists, classes, methods, do blocks,
 * interpolated strings, heredocs and indexing.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intellij.idea.Launcher;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArgumentToBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArrayToArguments;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRetryStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBeginEndBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RForStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RFloatConstantImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes.RClassObjectNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RYieldStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString.RDStringLiteralImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.heredocs.RHeredocIdImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.heredocs.RHeredocValueImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes.RClassImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RMethodImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names.RNameImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RDoBlockCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RArrayIndexingImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RConstantImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RIdentifierImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The folder rule gives each test a fresh empty directory, which Launcher.start uses as the root
 * of the project it opens.
 */
public class RubyParserDefinitionTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void registeredDefinitionMakesEditableRubyFiles() throws Exception {
    // Each test owns its launcher, so the finally block at the end must release both the project
    // and the application it created.
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final PsiFileFactory factory = PsiFileFactory.getInstance(launcher.getProject());
      // The factory is given Ruby explicitly, so the file's type comes from the registered parser
      // definition and not from the extension; the instanceof check confirms it produced an RFile.
      final PsiFile file = factory.createFileFromText("a.rb", RubyLanguage.INSTANCE, "def foo\n  puts 'a'\nend\n");
      assertTrue(file instanceof RFile);
      // The document is read through the single-root view provider so it can be compared with the
      // PSI text after the replace and then edited directly.
      final Document document = ((SingleRootFileViewProvider)file.getViewProvider()).getDocument();

      // The offset of "'a'" lands on a leaf inside the string literal; the test expects
      // getStatement to climb from that leaf to the whole "puts 'a'" call statement.
      final RPsiElement call = RubyPsiUtil.getInstance().getStatement(file.findElementAt(file.getText().indexOf("'a'")));
      assertEquals("puts 'a'", call.getText());
      assertEquals(RubyElementTypes.CALL, call.getNode().getElementType());

      // The replacement is built with the old call as context and swapped in place, so only the
      // body line changes and the def and end lines stay as they were.
      call.replace(RubyElementFactory.createElementFromText(call, "bar 1"));
      assertEquals("def foo\n  bar 1\nend\n", file.getText());
      // Comparing against the document checks that a PSI change is written back to the document
      // text, not just to the tree.
      assertEquals(file.getText(), document.getText());

      // Inserting "x = 1\n" at offset 0 goes the other way, so the assertion below only passes if
      // the file is reparsed from the edited document and its first statement becomes an
      // assignment.
      document.insertString(0, "x = 1\n");
      assertEquals(RubyElementTypes.ASSIGNMENT_EXPRESSION,
                   RubyPsiUtil.getInstance().getStatement(file.findElementAt(0)).getNode().getElementType());
    }
    finally {
      // The project is disposed before the application; finally makes this happen even when an
      // assertion fails.
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  @Test
  public void nodesGetTheElementsOfTheirKind() throws Exception {
    // This one file holds a for loop, a case with a when, begin/rescue/retry, a full parameter
    // list, a splat and block-pass call, a singleton class and a float, so every lookup below
    // finds exactly the first node of its kind.
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText(
        "b.rb", RubyLanguage.INSTANCE,
        "for x in list\n  case x\n  when 1, 2 then yield x, 3\n  end\nend\n" +
        "begin\n  go\nrescue Error => e\n  retry\nend\n" +
        "def foo(a, b = 1, *c, &d)\nend\nfoo(*e, &f)\nclass << self\nend\ny = 1.5\n");
      assertEquals("list", PsiTreeUtil.findChildOfType(file, RForStatementImpl.class).getExpression().getText());
      final RWhenCase when = PsiTreeUtil.findChildOfType(file, RWhenCase.class);
      // "when 1, 2" yields two case elements, and "yield x, 3" below yields two arguments.
      assertEquals(2, when.getCaseExpression().getElements().size());
      assertEquals(2, PsiTreeUtil.findChildOfType(file, RYieldStatementImpl.class).getArguments().size());

      final RRescueBlock rescue = PsiTreeUtil.findChildOfType(file, RRescueBlock.class);
      // For "rescue Error => e" the block variable is the name after =>, and the exception is the
      // class before it.
      assertEquals("e", rescue.getBlockVariables().getText());
      assertEquals("Error", rescue.getException().getText());
      // The retry statement's context is the rescue block's parent, not the rescue block itself.
      assertEquals(rescue.getParent(), PsiTreeUtil.findChildOfType(file, RRetryStatement.class).getRetryContext());
      final RBeginEndBlockStatement begin = PsiTreeUtil.findChildOfType(file, RBeginEndBlockStatement.class);
      // The begin block's body lists its rescue blocks, and the first of them must be the same
      // rescue node that the tree search found.
      assertEquals(rescue, begin.getBody().getRescueBlocks().iterator().next());

      final RArgumentList parameters = PsiTreeUtil.findChildOfType(file, RArgumentList.class);
      // "def foo(a, b = 1, *c, &d)" has four parameters: plain, default, splat and block.
      assertEquals(4, parameters.getArguments().size());
      // With true the presentable name keeps default values, so " = 1, *" appears; with false
      // every "=" is left out.
      assertTrue(parameters.getPresentableName(true).contains(" = 1, *"));
      assertFalse(parameters.getPresentableName(false).contains("="));
      assertEquals("*e", PsiTreeUtil.findChildOfType(file, RArrayToArguments.class).getText());
      assertEquals("&f", PsiTreeUtil.findChildOfType(file, RArgumentToBlock.class).getText());
      final RPsiElement self = PsiTreeUtil.findChildOfType(file, RClassObject.class).getExpression();
      assertEquals("self", self.getText());
      // The navigator goes from the self expression up to the "class << self" node that holds it.
      assertEquals(self.getParent(), RClassObjectNavigator.getByElement(self));
      assertEquals("1.5", PsiTreeUtil.findChildOfType(file, RFloatConstantImpl.class).getText());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  @Test
  public void classMethodBlockStringAndHeredocGetTheirElements() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // The class has only one method; its body holds a do block with two interpolations and a
      // heredoc assigned with the indented "<<-" form.
      final String text = "class Foo < Bar\n  def run(x)\n    items.each do |i|\n      puts \"#{i} of #{x}\"\n    end\n" +
                          "    text = <<-EOS\n      body\n    EOS\n  end\nend\n";
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("g.rb", RubyLanguage.INSTANCE, text);
      // The parsed text must equal the input exactly, so no character is lost or duplicated.
      assertEquals(text, file.getText());

      final RClass rClass = RContainerUtil.getFirstClassInFile(file);
      assertTrue(rClass instanceof RClassImpl);
      assertEquals("Foo", rClass.getClassName().getText());
      assertEquals("Bar", rClass.getPsiSuperClass().getText());
      // Bar in the superclass position is a reference to a constant, so it is not a declaration.
      assertFalse(PsiTreeUtil.findChildOfType(rClass.getPsiSuperClass(), RConstantImpl.class).isDeclaration());
      final RMethod method = rClass.getMethods().get(0);
      assertTrue(method instanceof RMethodImpl);
      // Because the method is the class body's only statement, the statement list equals a
      // singleton list of that method.
      assertEquals(Collections.singletonList(method), rClass.getStatements());
      assertEquals("run", method.getName());
      final RName name = method.getMethodName();
      assertTrue(name instanceof RNameImpl);
      // A plain name such as "run" has a path of one segment.
      assertEquals(Collections.singletonList("run"), ((RNameImpl)name).getPath());
      assertEquals(1, PsiTreeUtil.findChildOfType(method, RArgumentList.class).getArguments().size());
      // The x inside the parameter list is a declaring identifier, not a use.
      assertTrue(PsiTreeUtil.findChildOfType(PsiTreeUtil.findChildOfType(method, RArgumentList.class), RIdentifierImpl.class).isParameterDeclaration());
      final RCodeBlock block = PsiTreeUtil.findChildOfType(method, RCodeBlock.class);
      // The block body holds only the puts line; the test casts to RBlockStatement to reach the
      // closing "end" token.
      assertEquals(1, block.getCompoundStatement().getStatements().size());
      assertEquals("end", ((RBlockStatement)block).getEndToken().getText());
      final RDoBlockCallImpl blockCall = (RDoBlockCallImpl)block.getParent();
      assertEquals(block, blockCall.getBlock());
      // "#{i} of #{x}" contains two substitutions, and both lie inside the block.
      assertEquals(2, PsiTreeUtil.findChildrenOfType(block, RExpressionSubstitution.class).size());
      final RAssignmentExpression assignment = PsiTreeUtil.findChildOfType(method, RAssignmentExpression.class);
      // The assignment's value is the heredoc marker, not the body; the body is reached through
      // getHeredocValue below.
      assertEquals(RubyElementTypes.HEREDOC_ID, assignment.getValue().getNode().getElementType());
      final RDStringLiteralImpl string = PsiTreeUtil.findChildOfType(block, RDStringLiteralImpl.class);
      assertTrue(string.hasExpressionSubstitutions());
      // The content is the text between the double quotes, with the substitutions left unexpanded.
      assertEquals("#{i} of #{x}", string.getContent());
      final RHeredocValue heredoc = ((RHeredocIdImpl)assignment.getValue()).getHeredocValue();
      assertTrue(heredoc instanceof RHeredocValueImpl);
      // With "<<-EOS" the body keeps its six leading spaces, and the content stops before the line
      // holding the terminator.
      assertEquals("      body", heredoc.getContent());
      assertTrue(method.getParent() instanceof RCompoundStatement);
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }

  @Test
  public void callNodeIsRCallImplWithItsCommand() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      // "puts 1" comes first in the document, so findChildOfType returns its call; "x[2, 3]" is
      // parsed as array indexing with two indexes.
      final PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("c.rb", RubyLanguage.INSTANCE, "puts 1\nx[2, 3]\n");
      final RCallImpl call = PsiTreeUtil.findChildOfType(file, RCallImpl.class);
      assertEquals("puts", call.getCommand());
      assertEquals("1", call.getArguments().get(0).getText());
      assertEquals(2, PsiTreeUtil.findChildOfType(file, RArrayIndexingImpl.class).getIndexes().size());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
