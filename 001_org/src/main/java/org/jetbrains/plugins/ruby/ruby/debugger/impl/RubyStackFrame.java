/*
 * Shows one frame of a paused Ruby thread in the IntelliJ debugger UI. The constructor maps the
 * frame's file and line through a SourcePositionConverter into an XSourcePosition. A null position
 * makes the frame unavailable: no children, no evaluator, and a plain label. Children are filled
 * on a pooled thread. It first waits for the debugger proxy, then adds the frame's local
 * variables, then builds a globals group from the proxy using a set of global names collected from
 * the same node. The label is built from the document and PSI at the frame's line, and
 * processAttributes dims the text for files outside project content.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueGroup;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.debugger.ProcessedGlobalsCollector;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.debugger.SourcePositionConverter;
import org.jetbrains.plugins.ruby.ruby.debugger.values.RubyDebugValueFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;
import org.jetbrains.plugins.ruby.ruby.presentation.RMethodPresentationUtil;
import org.rubyforge.debugcommons.RubyDebuggerException;
import org.rubyforge.debugcommons.RubyDebuggerProxy;
import org.rubyforge.debugcommons.model.RubyFrame;
import org.rubyforge.debugcommons.model.RubyThread;

public class RubyStackFrame extends XStackFrame {

  private static final Logger LOG = Logger.getInstance(RubyStackFrame.class.getName());
  /**
   * Returned by getEqualityObject for every instance, so any two RubyStackFrame objects report the
   * same equality object.
   */
  private static final Object EQUALITY_OBJECT = new Object();

  protected Project myProject;
  /**
   * Null when the converter could not map the frame's file and line to a local position.
   * computeChildren, customizePresentation and getEvaluator all check it first.
   */
  protected XSourcePosition myXSourcePosition;
  private final RubyThread rubyThread;
  private final RubyFrame frame;
  protected RubyDebuggerProxy myDebuggerProxy;

  @Override
  public Object getEqualityObject() {
    return EQUALITY_OBJECT;
  }

  @Override
  public void computeChildren(@NotNull final XCompositeNode node) {
    // Variables and globals are both resolved against this position, so without one the node gets
    // an error message instead of children.
    if (myXSourcePosition == null) {
      node.setErrorMessage(RBundle.message("ruby.debugger.stackframe.not.available"));
      return;
    }

    // The node is filled asynchronously, so this method returns before any children exist.
    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      @Override
      public void run() {
        try {
          // Waits until the proxy is ready before the frame variables and globals are requested.
          myDebuggerProxy.waitForDebuggerProxyReady();
          RubyDebuggerSupportUtils
            .addRubyVariablesToNode(myProject, myXSourcePosition, node, frame.getVariables(), RubyStackFrame.this, true, false, false);

          // Globals are built after the locals were added to the node, using the set that
          // collectProcessedGlobals gathers from that same node.
          XValueGroup globals = RubyDebugValueFactory
            .createGlobalVariables(myProject, myXSourcePosition, myDebuggerProxy, collectProcessedGlobals(node), RubyStackFrame.this);

          // Globals go in a bottom group, and passing true marks the child list as complete. If a
          // RubyDebuggerException is thrown, it is logged and shown as the node's error message.
          node.addChildren(XValueChildrenList.bottomGroup(globals), true);
        }
        catch (RubyDebuggerException e) {
          LOG.info(e);
          final String message = e.getMessage();
          // Falls back to the generic unavailable text when the exception carries no message.
          node.setErrorMessage(message != null ? message : RBundle.message("ruby.debugger.stackframe.not.available"));
        }
      }
    });
  }

  /**
   * Runs a ProcessedGlobalsCollector over the node and this frame and returns the global names it
   * reports as processed. computeChildren passes this set to createGlobalVariables.
   */
  private Set<String> collectProcessedGlobals(@NotNull final XCompositeNode node) {
    final ProcessedGlobalsCollector collector = new ProcessedGlobalsCollector(myProject, myXSourcePosition);
    collector.addVariableNodes(node, this);
    return collector.getProcessedGlobals();
  }

  public RubyStackFrame(Project project,
                        SourcePositionConverter converter,
                        RubyDebuggerProxy debuggerProxy,
                        RubyThread thread,
                        @NotNull RubyFrame frame) {
    myProject = project;
    rubyThread = thread;
    this.frame = frame;
    myDebuggerProxy = debuggerProxy;
    // The raw frame file and line go through the converter, and the result may be null, which the
    // rest of the class treats as an unavailable frame.
    myXSourcePosition = converter.createLocalPosition(new RubyPosition(this.frame.getFile(), this.frame.getLine()));
  }

  @Override
  public XSourcePosition getSourcePosition() {
    return myXSourcePosition;
  }

  @Override
  public void customizePresentation(@NotNull ColoredTextContainer component) {
    final XSourcePosition xSourcePosition = getSourcePosition();
    if (xSourcePosition == null) {
      component
        .append(RBundle.message("ruby.debugger.stackframe.not.available"), SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }
    else {
      VirtualFile xSourcePositionFile = xSourcePosition.getFile();
      final Document document = FileDocumentManager.getInstance().getDocument(xSourcePositionFile);
      if (document == null) {
        return;
      }
      final PsiFile psiFile = PsiDocumentManager.getInstance(myProject).getPsiFile(document);
      if (psiFile == null) {
        return;
      }
      boolean isFileInProjectContent = ProjectRootManager.getInstance(myProject).getFileIndex().isInContent(xSourcePositionFile);
      int line = xSourcePosition.getLine();

      // Guards getLineStartOffset against a position whose line is not in the current document.
      if (line >= document.getLineCount()) {
        return;
      }

      final int lineStartOffset = document.getLineStartOffset(line);
      // Finds the innermost RContainer around the first element on the line. Only an RMethod
      // result gets the method-style label; any other container, or none, falls through to the
      // file:line form.
      final RContainer methodAtPosition = PsiTreeUtil.getParentOfType(psiFile.findElementAt(lineStartOffset), RContainer.class);
      if (methodAtPosition instanceof RMethod) {
        component.append(RMethodPresentationUtil.formatName((RMethod)methodAtPosition, 1),
          processAttributes(isFileInProjectContent, SimpleTextAttributes.REGULAR_ATTRIBUTES));
        component.append(" [", processAttributes(isFileInProjectContent, SimpleTextAttributes.REGULAR_ITALIC_ATTRIBUTES));
        component.append(xSourcePositionFile.getName(),
          processAttributes(isFileInProjectContent, SimpleTextAttributes.REGULAR_ITALIC_ATTRIBUTES));
        component.append(":", processAttributes(isFileInProjectContent, SimpleTextAttributes.REGULAR_ITALIC_ATTRIBUTES));
        component.append(String.valueOf(line + 1),
          processAttributes(isFileInProjectContent, SimpleTextAttributes.REGULAR_ITALIC_ATTRIBUTES));
        component.append("]", processAttributes(isFileInProjectContent, SimpleTextAttributes.REGULAR_ITALIC_ATTRIBUTES));
        RContainer parentContainer = methodAtPosition.getParentContainer();
        // The container suffix is skipped when there is no parent container or the method sits
        // directly in a file.
        if (parentContainer != null && !(parentContainer instanceof PsiFile)) {
          component.append(" (", processAttributes(isFileInProjectContent, SimpleTextAttributes.GRAYED_ATTRIBUTES));
          component.append(RContainerPresentationUtil.getContainerNameWithLocation(parentContainer, false),
            processAttributes(isFileInProjectContent, SimpleTextAttributes.GRAYED_ATTRIBUTES));
          component.append(")", processAttributes(isFileInProjectContent, SimpleTextAttributes.GRAYED_ATTRIBUTES));
        }
      }
      else {
        component.append(xSourcePositionFile.getName(),
          processAttributes(isFileInProjectContent, SimpleTextAttributes.REGULAR_ATTRIBUTES));
        component.append(":", processAttributes(isFileInProjectContent, SimpleTextAttributes.REGULAR_ATTRIBUTES));
        component.append(String.valueOf(line + 1),
          processAttributes(isFileInProjectContent, SimpleTextAttributes.REGULAR_ATTRIBUTES));
      }
      component.setIcon(AllIcons.Debugger.StackFrame);
    }

  }

  public RubyThread getRubyThread() {
    return rubyThread;
  }

  /**
   * Returns the attributes unchanged for project content files. For other files, italic styles
   * become gray italic and everything else becomes plain gray, so REGULAR_ITALIC_ATTRIBUTES maps
   * to GRAY_ITALIC_ATTRIBUTES and REGULAR_ATTRIBUTES to GRAYED_ATTRIBUTES.
   */
  public static SimpleTextAttributes processAttributes(boolean isFileInProjectContent, @NotNull SimpleTextAttributes originalAttributes) {
    if (isFileInProjectContent) {
      return originalAttributes;
    }
    else {
      if ((originalAttributes.getStyle() & SimpleTextAttributes.STYLE_ITALIC) != 0) {
        return SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES;
      }
      else {
        return SimpleTextAttributes.GRAYED_ATTRIBUTES;
      }
    }
  }


  @Override
  public XDebuggerEvaluator getEvaluator() {
    // No evaluator is offered for a frame without a source position, so callers such as
    // RubyValueModifier must handle null.
    return myXSourcePosition != null ? new RubyDebuggerEvaluator(myProject, this, myDebuggerProxy) : null;
  }

  public RubyFrame getFrame() {
    return frame;
  }

  public String getName() {
    return frame.getName();
  }
}
