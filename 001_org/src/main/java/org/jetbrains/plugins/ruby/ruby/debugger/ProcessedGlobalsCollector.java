package org.jetbrains.plugins.ruby.ruby.debugger;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueChildrenList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Adds to a frame's node the values of what the code around the frame's position mentions: fields, globals,
 * constants and the names that the context info providers offer. The globals so shown are kept, so the
 * globals group does not list them again.
 */
public class ProcessedGlobalsCollector {
  private final Project myProject;
  private final XSourcePosition myPosition;
  private final Set<String> myProcessedGlobals = new HashSet<String>();

  public ProcessedGlobalsCollector(final Project project, final XSourcePosition position) {
    myProject = project;
    myPosition = position;
  }

  public void addVariableNodes(@NotNull final XCompositeNode node, @NotNull final RubyStackFrame frame) {
    final List<String> names = new ArrayList<String>();
    final Set<String> globals = new HashSet<String>();
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      @Override
      public void run() {
        final RPsiElement context = RubyDebuggerSupportUtils.getContextElement(myPosition.getFile(), myPosition.getOffset(), myProject);
        final RContainer scope = context instanceof RContainer ? (RContainer)context : PsiTreeUtil.getParentOfType(context, RContainer.class);
        if (scope == null) {
          return;
        }
        RubyDebuggerSupportUtils.collectFieldsMentionedInContext(scope, names);
        globals.addAll(RubyDebuggerSupportUtils.addGlobalsMentionedInContext(scope, names));
        RubyDebuggerSupportUtils.collectConstantsMentionedInContext(scope, names);
        RubyDebuggerSupportUtils.collectContextInfoFromProviders(scope, myPosition, names);
      }
    });
    final XDebuggerEvaluator evaluator = frame.getEvaluator();
    if (evaluator == null || names.isEmpty() || node.isObsolete()) {
      return;
    }

    final XValueChildrenList children = new XValueChildrenList();
    for (final String name : names) {
      evaluator.evaluate(name, new XDebuggerEvaluator.XEvaluationCallback() {
        @Override
        public void evaluated(@NotNull XValue result) {
          children.add(name, result);
          if (globals.contains(name)) {
            myProcessedGlobals.add(name);
          }
        }

        @Override
        public void errorOccurred(@NotNull String errorMessage) {
          // a name the program doesn't know at this point (not yet assigned, out of scope) is not shown
        }
      }, myPosition);
    }
    node.addChildren(children, false);
  }

  /**
   * The globals already added to the node.
   */
  @NotNull
  public Set<String> getProcessedGlobals() {
    return myProcessedGlobals;
  }
}
