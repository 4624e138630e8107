/*
 * Turns debugger variables into IDE tree values and builds the expandable global-variables group.
 * `create` picks a value class from the Ruby reference type name and the variable's hash-entry
 * flag. `createGlobalVariables` returns a group that fills itself only when expanded. It reads the
 * globals, drops names already in `globalsProcessed`, and passes the rest to
 * `RubyDebuggerSupportUtils.addRubyVariablesToNode` together with the same project, position and
 * frame.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.values;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.ArrayUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.CoreTypes;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.rubyforge.debugcommons.RubyDebuggerException;
import org.rubyforge.debugcommons.RubyDebuggerProxy;
import org.rubyforge.debugcommons.model.RubyValue;
import org.rubyforge.debugcommons.model.RubyVariable;

@SuppressWarnings("UtilityClass")
public class RubyDebugValueFactory {

  /**
   * The logger category is taken from `RubyStackFrame`, so messages from this class are filed
   * under that name.
   */
  private static final Logger LOG = Logger.getInstance(RubyStackFrame.class.getName());

  private RubyDebugValueFactory() {
  }

  @NotNull
  public static XValue create(final Project project,
                       final XSourcePosition position,
                       final RubyStackFrame frame,
                       @NotNull final String name,
                       @NotNull final RubyVariable rubyVariable, final boolean isLocal) {
    final RubyValue rubyValue = rubyVariable.getValue();
    final String refTypeName = rubyValue.getReferenceTypeName();
    // The order of checks decides the class. Exact "Array" and "Hash" come first, then hash
    // entries, then numbers, then strings. For example, a hash entry whose value type is "Array"
    // becomes a `RubyArrayValue`, not a `RubyHashItemValue`.
    if ("Array".equals(refTypeName)) {
      return new RubyArrayValue(project, position, name, rubyValue, isLocal, frame);
    } else if ("Hash".equals(refTypeName)) {
      return new RubyHashValue(project, position, name, rubyValue, isLocal, frame);
    } else if (rubyVariable.isHashValue()) {
      return new RubyHashItemValue(project, position, name, rubyValue, frame);
    } else {
      // The match is exact and case-sensitive against each name in `CoreTypes.Numbers`; the first
      // hit returns.
      for (String numberTypeName : CoreTypes.Numbers) {
        if (numberTypeName.equals(refTypeName)) {
          return new RubyPrimitiveValue(project, frame, position, name, rubyValue, isLocal);
        }
      }
      for (String stringTypeName : CoreTypes.Strings) {
        if (stringTypeName.equals(refTypeName)) {
          return new RubyStringValue(project, position, frame, name, rubyValue, isLocal);
        }
      }

      // Any type not matched above, including a null type name, gets the generic value.
      return new RubyDebugValue(project, position, name, rubyValue, isLocal, frame);
    }
  }

  public static XValueGroup createGlobalVariables(final Project project,
                                                  final XSourcePosition position,
                                                  final RubyDebuggerProxy debuggerProxy,
                                                  final Set<String> globalsProcessed,
                                                  final RubyStackFrame frame) {
    return new XValueGroup(RBundle.message("ruby.debugger.global.variables")) {
      @Override
      public void computeChildren(@NotNull final XCompositeNode node) {
        // The proxy read runs on a pooled thread, so `computeChildren` returns at once and the
        // node is filled later from that thread.
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
          public void run() {
            final List<RubyVariable> vars = new ArrayList<RubyVariable>();
            try {
              for (RubyVariable variable : debuggerProxy.readGlobalVariables()) {
                // `globalsProcessed` is read at expansion time, so names the caller adds after
                // building the group are still skipped.
                if (!globalsProcessed.contains(variable.getName())) {
                  vars.add(variable);
                }
              }
            }
            catch (RubyDebuggerException e) {
              LOG.info(e);
            }

            RubyDebuggerSupportUtils.addRubyVariablesToNode(
              project,
              position,
              node,
              ArrayUtil.toObjectArray(vars, RubyVariable.class),
              frame, true);
          }
        });
      }
    };
  }
}
