/*
 * Implements the Ruby "extract method" refactoring, for a single expression or a run of sibling
 * statements. Each entry point first rejects selections with output variables it cannot handle,
 * then gets a method name and parameter data from a dialog or from a given name. It snapshots a
 * duplicates finder, and then, inside one undoable command under a write action, builds the method
 * text, inserts it, renames its parameters and replaces the selection with a call. Finally it
 * offers to replace duplicates found in related containers and moves the caret to the new call.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.extractMethod;

import com.intellij.codeInsight.codeFragment.CodeFragment;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringFactory;
import com.intellij.refactoring.extractMethod.AbstractExtractMethodDialog;
import com.intellij.refactoring.extractMethod.AbstractVariableData;
import com.intellij.refactoring.extractMethod.ExtractMethodHelper;
import com.intellij.refactoring.extractMethod.ExtractMethodValidator;
import com.intellij.refactoring.extractMethod.SimpleMatch;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyUnnecessaryReturnValueInspection;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RefactoringPsiHelper;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * Static helper that is never instantiated, as its constructor is private; the extract-method
 * handler calls its package-private entry points.
 */
public class RubyExtractMethodHelper {

  private RubyExtractMethodHelper() {
  }

  /**
   * Extracts one expression. An expression cannot hand values back through assignment, so any
   * output variable makes it stop with an error hint. Otherwise the expression is replaced by a
   * call whose arguments are the variables marked to be passed as parameters.
   */
  static void handleExtractFromExpression(final Project project,
                                          final Editor editor,
                                          final String methodName,
                                          final CodeFragment codeFragment,
                                          final RPsiElement expression) {

    if (!codeFragment.getOutputVariables().isEmpty()) {
      String message;
      // The message differs only in whether a return inside the fragment also blocks the
      // extraction.
      if (codeFragment.isReturnInstructionInside()) {
        message = RBundle.message(
          "refactoring.extract.method.error.cannot.perform.refactoring.with.return.statement.inside.and.notempty.output.variables");
      }
      else {
        message = RBundle.message(
          "refactoring.extract.method.error.cannot.perform.refactoring.from.expression.with.notempty.output.variables");
      }

      CommonRefactoringUtil.showErrorHint(project, editor, message, RubyExtractMethodHandler.DIALOG_TITLE, "refactoring.extractMethod");
      return;
    }

    final Pair<String, AbstractVariableData[]> methodNameAndData = getMethodNameAndData(project, methodName, codeFragment, expression);
    final String chosenMethodName = methodNameAndData.first;
    final AbstractVariableData[] variableData = methodNameAndData.second;
    // Both parts are null when the dialog was cancelled or the given name failed validation;
    // nothing has been changed yet, so returning here leaves the file untouched.
    if (chosenMethodName == null || variableData == null) {
      return;
    }

    // After we introduce the method, expression == selectedElements.get(0) may be lost.
    // We should find duplicates now, before expression is lost.
    final RubyDuplicatesFinder finder = new RubyDuplicatesFinder(expression, expression, variableData);

    // Running the edits as one command makes them a single undo step; the write action is needed
    // for every PSI change below and is always released in the finally block.
    CommandProcessor.getInstance().executeCommand(project, new Runnable() {
      @Override
      public void run() {
        final AccessToken token = WriteAction.start();
        try {
          // The method is built from the expression's text before anything is replaced, so it
          // still reads the original selection.
          final RMethod generatedMethod = createExtractedMethod(project, chosenMethodName, variableData, expression);

          // Insert generated method,  refs to the selected elements are retrieved later.
          final RMethod insertedMethod = insertMethod(expression, generatedMethod);

          // rename variables to generated ArgumentList
          renameParameters(project, insertedMethod, variableData);

          // Replace selected element occurrence
          // If we rename the parameters before creating the call, the selected element can loose its' ref.
          final PsiElement callElement = createCallElement(codeFragment, chosenMethodName, variableData, expression, project);
          // The returned element is the call now in the tree, not callElement itself; the
          // duplicates search and caret placement must use this inserted copy.
          final PsiElement element = RefactoringPsiHelper.replaceExpression(project, expression, callElement);

          // Invoke occurrence finder
          processDuplicates(element, insertedMethod, finder, editor);
          placeCaret(editor, element);
        }
        finally {
          token.finish();
        }
      }
    }, RubyExtractMethodHandler.DIALOG_TITLE, null);
  }

  /**
   * Builds the call text and parses it at the expression's language level. Unlike the statement
   * path, it adds parentheses whenever there are arguments and does not consult the code style.
   * For example, name foo with parameters a and b and a return inside gives "return foo(a, b)";
   * with no parameters and no return it is just "foo".
   */
  private static PsiElement createCallElement(@NotNull final CodeFragment codeFragment,
                                              @NotNull String methodName,
                                              @NotNull AbstractVariableData[] variableData,
                                              @NotNull RPsiElement expression,
                                              @NotNull Project project) {
    final RPsiElement callElement;
    StringBuilder buff = new StringBuilder();
    buff.append(codeFragment.isReturnInstructionInside() ? "return " : "").append(methodName);
    String argsList = buildArgumentList(variableData, false, true);
    if (StringUtil.isNotEmpty(argsList)) {
      buff.append("(").append(argsList).append(")");
    }
    final LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(expression);
    assert languageLevel != null;
    callElement = RubyElementFactory.createElementFromText(project, buff.toString(), languageLevel);
    return callElement;
  }

  /**
   * Produces the method as text and parses it: the signature line, the expression's source
   * verbatim, then a line with end. The result is marked generated and is not yet in any file.
   */
  private static RMethod createExtractedMethod(final Project project,
                                               final String methodName,
                                               final AbstractVariableData[] variableData,
                                               RPsiElement expression) {
    final StringBuilder buffer = new StringBuilder();
    final String signature = generateSignature(project, methodName, variableData, expression);
    buffer.append(signature);
    buffer.append(expression.getText());
    buffer.append("\nend");
    final LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(expression);
    assert languageLevel != null;
    final RMethod method = (RMethod) RubyElementFactory.createElementFromText(project, buffer.toString(), languageLevel);
    RubyPsiUtil.getInstance().markGenerated(method);
    return method;
  }

  /**
   * Extracts the sibling statements from statement1 through statement2. Output variables are
   * allowed here, unless the fragment also contains a return. They are returned from the new
   * method and assigned back at the call site.
   */
  static void handleExtractFromStatements(final Project project,
                                          final Editor editor,
                                          final String methodName,
                                          final CodeFragment codeFragment,
                                          final RPsiElement statement1,
                                          final RPsiElement statement2) {
    final List<String> outputVariables = (List<String>) codeFragment.getOutputVariables();
    if (!outputVariables.isEmpty()) {
      if (codeFragment.isReturnInstructionInside()) {
        CommonRefactoringUtil.showErrorHint(project, editor,
                                            RBundle.message(
                                              "refactoring.extract.method.error.cannot.perform.refactoring.with.return.statement.inside.and.notempty.output.variables"),
                                            RubyExtractMethodHandler.DIALOG_TITLE, "refactoring.extractMethod");
        return;
      }
    }

    final Pair<String, AbstractVariableData[]> methodNameAndData = getMethodNameAndData(project, methodName, codeFragment, statement1);
    final String chosenMethodName = methodNameAndData.first;
    final AbstractVariableData[] variableData = methodNameAndData.second;

    if (chosenMethodName == null || variableData == null) {
      return;
    }

    // The range is computed before any edit, because the statements are still in their original
    // parent at this point.
    final List<PsiElement> elementsRange = getElementsRange(statement1, statement2);

    // After we introduce the method, expression == selectedElements.get(0) may be lost.
    // We should find duplicates now, before expression is lost.
    final RubyDuplicatesFinder finder = new RubyDuplicatesFinder(statement1, statement2, variableData);
    // The language level is read now, while statement1 is still in the tree; the runnable uses it
    // after the statements are replaced.
    final LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(statement1);

    CommandProcessor.getInstance().executeCommand(project, new Runnable() {
      @Override
      public void run() {
        final AccessToken token = WriteAction.start();
        try {
          final RMethod generatedMethod = createMethodFromElements(project, chosenMethodName, variableData, elementsRange);

          final RMethod insertedMethod = insertMethod(statement1, generatedMethod);

          // Output variables must come back out of the method. A single one can be the method's
          // last expression, relying on Ruby's implicit return, while several need an explicit
          // multi-value return.
          if (!outputVariables.isEmpty()) {
            assert !codeFragment.isReturnInstructionInside();

            // Nothing is appended when the only output variable already is what the method's last
            // statement returns. For example, outputs [a, b] append "return a,b", while a single
            // output x appends the bare statement "x" unless x is already the returned value.
            if (outputVariables.size() != 1
                || !StringUtil.equals(RubyUnnecessaryReturnValueInspection.getLastReturnName(insertedMethod), outputVariables.get(0))) {
              StringBuilder buff = new StringBuilder();
              for (String name : outputVariables) {
                if (buff.length() > 0) {
                  buff.append(",");
                }
                buff.append(name);
              }
              if (outputVariables.size() > 1) {
                buff.insert(0, "return ");
              }
              final RPsiElement returnStmt = RubyElementFactory.createElementFromText(project, buff.toString(), languageLevel);
              // The statement goes at the end of the method body, so it is evaluated last.
              insertedMethod.getCompoundStatement().add(returnStmt);
            }
          }

          // rename variables to generated ArgumentList
          renameParameters(project, insertedMethod, variableData);

          final String assignment;
          if (outputVariables.isEmpty()) {
            // Without output variables, the call only needs "return " when the fragment returns
            // and does not sit directly in a class or module body.
            assignment = isReturnNeeded(statement1, codeFragment) ? "return " : "";
          }
          else {
            // The call is assigned to the output variables in the same order as the method returns
            // them, for example "a,b = " for outputs a and b.
            StringBuilder var = new StringBuilder();
            for (String name : outputVariables) {
              if (var.length() > 0) {
                var.append(",");
              }
              var.append(name);
            }
            var.append(" = ");
            assignment = var.toString();
          }

          final CodeStyleSettings settings = CodeStyleSettingsManager.getSettings(project);
          final String argsList = buildArgumentList(variableData, false, true);
          // Parentheses are used only when the code style asks for them and there are arguments.
          // Otherwise both brackets become spaces, so foo with argument x gives "foo x " rather
          // than "foo(x)".
          final boolean parentheses = settings.PARENTHESES_AROUND_METHOD_ARGUMENTS && argsList.length() > 0;
          final char left = parentheses ? '(' : ' ';
          final char right = parentheses ? ')' : ' ';
          final String callElementText = assignment + chosenMethodName + left + argsList + right;
          final RPsiElement callElement = RubyElementFactory.createElementFromText(project, callElementText, languageLevel);
          final PsiElement element = replaceRange(elementsRange, callElement);

          processDuplicates(element, insertedMethod, finder, editor);
          placeCaret(editor, element);
        }
        finally {
          token.finish();
        }
      }
    }, RubyExtractMethodHandler.DIALOG_TITLE, null);
  }

  /**
   * Clears the selection and puts the caret at the start of the new call's text.
   */
  private static void placeCaret(Editor editor, PsiElement element) {
    editor.getSelectionModel().removeSelection();
    editor.getCaretModel().moveToOffset(element.getTextOffset());
  }

  /**
   * Removes the second through last elements of the range and then swaps the first for the call,
   * returning the inserted copy. It expects a non-empty list whose elements share one parent, as
   * getElementsRange produces.
   */
  private static PsiElement replaceRange(final List<PsiElement> elements, final PsiElement callElement) {
    final PsiElement first = elements.get(0);
    if (elements.size() > 1) {
      first.getParent().deleteChildRange(elements.get(1), elements.get(elements.size() - 1));
    }
    return first.replace(callElement);
  }

  /**
   * Replaces one duplicate match with a call. The call's arguments are written with the extracted
   * method's parameter names, so each argument that matches a changed parameter is swapped for the
   * text the duplicate uses in that place before the range is replaced.
   */
  private static PsiElement replaceElements(@NotNull SimpleMatch match, @NotNull PsiElement callElement) {

    final List<PsiElement> elements = getElementsRange(match.getStartElement(), match.getEndElement());
    final Map<String, String> replacementMap = match.getChangedParameters();  // now we have parameter replacement(renaming) only
    if (callElement instanceof RCall) {
      final Set<String> changedParameters = replacementMap.keySet();
      for (RPsiElement arg : ((RCall) callElement).getArguments()) {
        final String argText = arg.getText();
        // Arguments without text, or not named in the map, already fit the duplicate and stay as
        // they are.
        if (argText == null || !changedParameters.contains(argText)) {
          continue;
        }
        final RPsiElement argExpr = RubyElementFactory.createExpressionFromText(callElement, replacementMap.get(argText));
        arg.replace(argExpr);
      }
    }
    return replaceRange(elements, callElement);
  }

  /**
   * A return is never forwarded from a class or module body. Everywhere else it is forwarded only
   * when the fragment itself contains a return instruction.
   */
  private static boolean isReturnNeeded(final RPsiElement selectedElement, final CodeFragment codeFragment) {
    final RContainer owner = selectedElement.getParentContainer();

    if (owner instanceof RClass) {
      return false;
    }
    if (owner instanceof RModule) {
      return false;
    }

    return codeFragment.isReturnInstructionInside();
  }

  /**
   * Applies the names chosen in the dialog. The method was generated with the original variable
   * names, and each parameter whose chosen name differs is renamed through the rename refactoring,
   * so its uses in the body are renamed as well.
   */
  private static void renameParameters(final Project project, final RMethod insertedMethod, final AbstractVariableData[] variableData) {
    final Map<String, String> nameMapping = getNameMapping(variableData);
    final RArgumentList argumentList = insertedMethod.getArgumentList();
    assert argumentList != null;
    for (RArgument argument : argumentList.getArguments()) {
      final String argName = argument.getName();
      final String newName = nameMapping.get(argName);
      if (!StringUtil.equals(argName, newName)) {
        // Both boolean flags passed to createRename are false.
        final RefactoringFactory factory = RefactoringFactory.getInstance(project);
        factory.createRename(argument.getIdentifier(), newName, false, false).run();
      }
    }
  }

  /**
   * A declaration and a call both list only the variables passed as parameters. The
   * declaration uses original names because renameParameters changes them afterwards.
   */
  private static String buildArgumentList(final AbstractVariableData[] nameSuggestions,
                                          final boolean forMethodDecl,
                                          boolean newNames) {
    StringBuilder argList = new StringBuilder();
    for (AbstractVariableData data : nameSuggestions) {
      if (data.isPassAsParameter()) {
        if (argList.length() > 0) {
          argList.append(", ");
        }
        argList.append(forMethodDecl || newNames ? data.getOriginalName() : data.getName());
      }
    }
    return argList.toString();
  }

  /**
   * Maps each variable's original name to its chosen name. Variables that are not passed as
   * parameters are included too, and a later entry with the same original name overwrites an
   * earlier one.
   */
  private static Map<String, String> getNameMapping(final AbstractVariableData[] nameSuggestions) {
    Map<String, String> result = new HashMap<String, String>();
    for (AbstractVariableData data : nameSuggestions) {
      result.put(data.getOriginalName(), data.getName());
    }
    return result;
  }

  /**
   * Inserts the method next to the top-level statement of the enclosing file, class or module that
   * contains the selection, and returns the copy in the tree.
   */
  private static RMethod insertMethod(PsiElement selectedElement, RMethod newMethod) {
    // When the selection carries these break markers, the first element of the pair is used as the
    // position for locating the enclosing statement.
    final Pair<PsiElement, PsiElement> breaks = selectedElement.getUserData(RubyPsiUtil.SELECTION_BREAKS_AST_NODE);
    if (breaks != null) {
      selectedElement = breaks.first;
    }
    final RContainer container = (RContainer)PsiTreeUtil.getParentOfType(selectedElement, RFile.class, RModule.class, RClass.class);

    RPsiElement statement = RubyPsiUtil.getInstance().getStatement(container.getCompoundStatement(), selectedElement);
    assert statement != null;
    final RContainer methodContainer = RubyPsiUtil.getInstance().getParentContainer(selectedElement);
    // When the selection sits in a method inside a class or module, the new method goes right
    // after the enclosing statement. Otherwise it goes before that statement, or before the
    // statement's first comment, so the comment stays attached to the statement it documents.
    if (methodContainer instanceof RMethod && !(container instanceof RFile)) {
      return (RMethod)statement.getParent().addAfter(newMethod, statement);
    }

    final List<? extends PsiElement> comments = RubyCommentsUtil.getPsiComments(statement);
    final PsiElement anchor = comments.isEmpty() ? statement : comments.get(0);
    return (RMethod)anchor.getParent().addBefore(newMethod, anchor);
  }

  /**
   * Builds the method from the statements in the range, joining their texts unchanged. Whitespace
   * and comments between them are kept, because the range holds every sibling node. The signature
   * and language level come from the first statement.
   */
  private static RMethod createMethodFromElements(final Project project,
                                                  final String methodName,
                                                  final AbstractVariableData[] variableData,
                                                  final List<PsiElement> elements) {
    final RPsiElement firstStatement = (RPsiElement)elements.get(0);
    final StringBuilder methodText = new StringBuilder(
      generateSignature(project, methodName, variableData, firstStatement));
    LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(firstStatement);
    for (PsiElement element : elements) {
      methodText.append(element.getText());
    }
    methodText.append("\nend");
    final RMethod method = (RMethod)RubyElementFactory.createElementFromText(project, methodText.toString(), languageLevel);
    RubyPsiUtil.getInstance().markGenerated(method);
    return method;
  }

  /**
   * Builds the "def" line, ending in a newline. The method becomes a singleton method when the
   * code sits in a singleton method or directly in a class or module body. For example, name foo
   * with parameters a and b inside a class gives "def self.foo(a, b)\n" when parentheses are
   * enabled, and "def self.foo a, b \n" when they are not.
   */
  public static String generateSignature(final Project project, String methodName, AbstractVariableData[] nameSuggestions,
                                          final RPsiElement firstStatement) {
    StringBuilder text = new StringBuilder();

    boolean needSelf = false;

    final RContainer owner = firstStatement.getParentContainer();
    if (owner instanceof RSingletonMethod || owner instanceof RClass || owner instanceof RModule) {
      needSelf = true;
    }

    String argsList = buildArgumentList(nameSuggestions, true, false);

    final CodeStyleSettings settings = CodeStyleSettingsManager.getSettings(project);
    final boolean parentheses =
      settings.PARENTHESES_AROUND_METHOD_ARGUMENTS && argsList.length() > 0;
    final char left = parentheses ? '(' : ' ';
    final char right = parentheses ? ')' : ' ';

    text.append(needSelf ? "def self." : "def ").append(methodName).append(argsList.isEmpty() ? "" : left + argsList + right).append("\n");
    return text.toString();
  }

  /**
   * Collects every child node of start's parent, from start through end inclusive, including
   * whitespace and comments. start and end must be siblings: if start is not found the list is
   * empty, and if end is not found it runs to the last child.
   */
  private static List<PsiElement> getElementsRange(PsiElement start, PsiElement end) {
    ASTNode startNode = start.getNode();
    ASTNode endNode = end.getNode();
    ASTNode parentNode = start.getParent().getNode();
    boolean add = false;
    List<PsiElement> statements = new ArrayList<PsiElement>();
    for (ASTNode item : parentNode.getChildren(null)) {
      if (item == startNode) {
        add = true;
      }
      if (add) {
        statements.add(item.getPsi());
      }
      if (item == endNode) {
        break;
      }
    }

    return statements;
  }

  /**
   * Returns a name and parameter data, or a pair of nulls when the dialog is cancelled or the name
   * is rejected. Without a name it shows the dialog, which validates through the same validator.
   * With a name, it checks that name for clashes and takes every input variable from the fragment
   * as a parameter.
   */
  private static Pair<String, AbstractVariableData[]> getMethodNameAndData(Project project,
                                                                           String extractedMethodName,
                                                                           CodeFragment codeFragment,
                                                                           RPsiElement expression) {
    final Context context = Context.getContext(expression);
    ExtractMethodValidator validator = new RubyExtractMethodValidator(expression, context);
    if (extractedMethodName == null) {
      final RubyExtractMethodDialog dialog =
        new RubyExtractMethodDialog(project, "method_name", codeFragment, validator, expression);
      if (dialog.showAndGet()) {
        return Pair.create(dialog.getMethodName(), dialog.getVariableData());
      }
      return Pair.create(null, null);
    }
    else {
      final String errorMessage = validator.check(extractedMethodName);
      if (errorMessage == null) {
        final AbstractVariableData[] variableData =
          AbstractExtractMethodDialog.createVariableData((List<String>) codeFragment.getInputVariables());
        return Pair.create(extractedMethodName, addSuffixToNames(variableData));
      }
      else {
        // The error hint is shown without an editor.
        CommonRefactoringUtil.showErrorHint(project, null, errorMessage, RubyExtractMethodHandler.DIALOG_TITLE, "refactoring.extractMethod");
        return Pair.create(null, null);
      }
    }
  }

  private static AbstractVariableData[] addSuffixToNames(AbstractVariableData[] variableData) {
    for (AbstractVariableData data : variableData) {
      data.name += "_test";
    }
    return variableData;
  }

  /**
   * Chooses where to search for duplicates and delegates the search to the platform helper, which
   * replaces the matches through replaceElements. For a call inside a method of a class or module,
   * it searches that method and the sibling methods of the same PSI class, such as other singleton
   * methods, skipping the new method. For a method at file level, or a call directly in a file, it
   * searches the file's top-level statements.
   */
  private static void processDuplicates(@NotNull PsiElement callElement,
                                        @NotNull RMethod generatedMethod,
                                        @NotNull RubyDuplicatesFinder finder,
                                        @NotNull Editor editor) {
    final RContainer parent = RubyPsiUtil.getInstance().getParentContainer(callElement);
    final List<PsiElement> duplicateContainers = new ArrayList<PsiElement>();
    if (parent instanceof RMethod) {
      final RContainer grandParent = RubyPsiUtil.getInstance().getParentContainer(parent);
      if (grandParent instanceof RClass || grandParent instanceof RModule) {
        duplicateContainers.add(parent);
        for (RMethod method : ((RMethodHolder)grandParent).getMethods()) {
          if (method.equals(parent) || method.equals(generatedMethod)) {
            continue;
          }

          // Comparing runtime classes keeps instance and singleton methods apart, so a duplicate
          // is only replaced where the generated method can be called in the same way.
          if (method.getClass() == generatedMethod.getClass()) {
            duplicateContainers.add(method);
          }
        }
      }
      else {
        collectFileStatements(grandParent, duplicateContainers);
      }
    }

    collectFileStatements(parent, duplicateContainers);

    ExtractMethodHelper.processDuplicates(callElement, generatedMethod, duplicateContainers, finder, editor,
                                          new Consumer<Pair<SimpleMatch, PsiElement>>() {
                                            @Override
                                            public void consume(Pair<SimpleMatch, PsiElement> pair) {
                                              replaceElements(pair.first, pair.second);
                                            }
                                          });
  }

  /**
   * Adds the top-level statements of a file, except class and module definitions. It does nothing
   * when the container is not a file.
   */
  private static void collectFileStatements(RContainer parent, List<PsiElement> duplicateContainers) {
    if (parent instanceof RFile) {
      for (RPsiElement item : parent.getStatements()) {
        if (item instanceof RClass || item instanceof RModule) {
          continue;
        }
        duplicateContainers.add(item);
      }
    }
  }

  /**
   * Validates method names for the dialog. isValidName checks only the syntax of a Ruby method
   * name, while check rejects a name that already resolves to a method-like symbol from the
   * selection's scope.
   */
  private static class RubyExtractMethodValidator implements ExtractMethodValidator {
    private final RPsiElement element;
    private final Context context;

    public RubyExtractMethodValidator(final RPsiElement element, final Context context) {
      this.element = element;
      this.context = context;
    }

    @Override
    public String check(final String name) {
      // The scope is taken from the selected element at the moment of each check, so the lookup
      // sees the file as it was before the extraction.
      final Symbol start = SymbolUtil.getScopeContext(element);
      assert start != null;
      if (SymbolUtil.findSymbolInHierarchy(start, name, Types.METHODS_LIKE, context, element) != null) {
        return RBundle.message("refactoring.extract.method.error.method.name.clashes.with.existing.method");
      }
      // A null result means the name is accepted; callers treat any non-null string as the error
      // text to show.
      return null;
    }

    @Override
    public boolean isValidName(final String name) {
      return TextUtil.isMethodName(name);
    }
  }
}
