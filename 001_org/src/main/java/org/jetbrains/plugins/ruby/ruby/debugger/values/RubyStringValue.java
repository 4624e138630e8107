/*
 * Shows Ruby string values in quotes after converting them to the IDE encoding. Long strings are
 * cut in the tree, and the whole text stays available through a full-value evaluator. Type-source
 * navigation runs the Ruby stack-trace filter over the string's text and jumps to the file and
 * offset of the first link it finds.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.values;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XFullValueEvaluator;
import com.intellij.xdebugger.frame.XNavigatable;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.jetbrains.plugins.ruby.ruby.run.filters.OpenSrcFileHyperlinkInfo;
import org.jetbrains.plugins.ruby.ruby.run.filters.RStackTraceFilter;
import org.rubyforge.debugcommons.model.RubyValue;

public class RubyStringValue extends RubyPrimitiveValue {

  public RubyStringValue(final Project project,
                         final XSourcePosition position,
                         final RubyStackFrame frame,
                         @NotNull String name,
                         @NotNull RubyValue value,
                         final boolean isLocal) {
    super(project, frame, position, name, value, isLocal);
  }

  @Override
  public void computePresentation(@NotNull XValueNode node, @NotNull XValuePlace place) {
    // An obsolete node no longer needs a presentation, so no work is done for it.
    if (node.isObsolete()) {
      return;
    }
    final String value = myValue.getValueString();
    // A null value string leaves the node without any presentation.
    if (value == null) {
      return;
    }

    // The quoted full text is built once; the evaluator below captures it and returns it without a
    // new debugger call.
    final String fullValue = "\"" + RubyDebuggerSupportUtils.convertToIdeEncoding(value) + "\"";

    // A 1999-character string is shown whole. A 2000-character string shows its first 1999
    // characters after an opening quote with no closing quote, and the full text is offered
    // separately.
    if (value.length() < 2000) {
      node.setPresentation(
        AllIcons.Debugger.Db_primitive,
        getPresentableTypeName(place),
        fullValue,
        myValue.hasVariables());
    }
    else {
      final String shortValue = '\"' + RubyDebuggerSupportUtils.convertToIdeEncoding(value.substring(0, 1999));
      node.setPresentation(AllIcons.Debugger.Db_primitive, getPresentableTypeName(place), shortValue, myValue.hasVariables());
      node.setFullValueEvaluator(new XFullValueEvaluator() {
        public void startEvaluation(@NotNull XFullValueEvaluationCallback callback) {
          callback.evaluated(fullValue);
        }
      });
    }
  }

  @Override
  public boolean canNavigateToTypeSource() {
    // Always true, but navigation below may still end with no position when the string holds no
    // file link.
    return true;
  }

  @Override
  public void computeTypeSourcePosition(@NotNull final XNavigatable navigatable) {
    final String value = myValue.getValueString();
    if (value == null) return;
    // The whole string is treated as one line ending at its length; a null result means the filter
    // found nothing.
    Filter.Result fResult = new RStackTraceFilter(myProject).applyFilter(value, value.length());
    if (fResult == null) {
      return;
    }
    final HyperlinkInfo fInfo = fResult.getFirstHyperlinkInfo();
    // The first link is cast to `OpenSrcFileHyperlinkInfo` to read its file descriptor.
    OpenFileDescriptor fd = fInfo != null ? ((OpenSrcFileHyperlinkInfo)fInfo).getDescriptor() : null;
    if (fd == null) { // can't locate string source
      return;
    }
    // The target is the descriptor's file at its character offset.
    navigatable.setSourcePosition(XDebuggerUtil.getInstance().createPositionByOffset(fd.getFile(), fd.getOffset()));
  }
}
