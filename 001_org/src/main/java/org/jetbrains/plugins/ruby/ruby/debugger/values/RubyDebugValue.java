package org.jetbrains.plugins.ruby.ruby.debugger.values;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueModifier;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyValueModifier;
import org.rubyforge.debugcommons.model.RubyValue;

/**
 * A Ruby object in the debugger's variables tree: its class, its text as the debugger reports it, and its
 * variables as children.
 * <p/>
 * isLocal tells that the value is held by a variable that can be assigned by its name (a variable of the
 * frame, a global, an instance variable), so the user may set a new value to it.
 */
public class RubyDebugValue extends XValue {
  protected final Project myProject;
  protected final XSourcePosition myPosition;
  @NotNull protected final String myName;
  @NotNull protected final RubyValue myValue;
  protected final boolean myIsLocal;
  protected final RubyStackFrame myFrame;

  public RubyDebugValue(final Project project,
                        final XSourcePosition position,
                        @NotNull final String name,
                        @NotNull final RubyValue value,
                        final boolean isLocal,
                        final RubyStackFrame frame) {
    myProject = project;
    myPosition = position;
    myName = name;
    myValue = value;
    myIsLocal = isLocal;
    myFrame = frame;
  }

  @Override
  public void computePresentation(@NotNull final XValueNode node, @NotNull final XValuePlace place) {
    if (node.isObsolete()) {
      return;
    }
    final String value = myValue.getValueString();
    if (value == null) {
      return;
    }
    node.setPresentation(getIcon(), getPresentableTypeName(place), RubyDebuggerSupportUtils.convertToIdeEncoding(value),
                         myValue.hasVariables());
  }

  protected Icon getIcon() {
    return AllIcons.Debugger.Value;
  }

  /**
   * The class of the value; a tooltip shows the value alone.
   */
  @Nullable
  protected String getPresentableTypeName(@NotNull final XValuePlace place) {
    return place == XValuePlace.TOOLTIP ? null : myValue.getReferenceTypeName();
  }

  @Override
  public void computeChildren(@NotNull final XCompositeNode node) {
    RubyDebuggerSupportUtils.addRubyVariablesToNode(myProject, myPosition, node, myValue.getVariables(), myFrame, true);
  }

  @Override
  public XValueModifier getModifier() {
    return myIsLocal && myFrame != null ? new RubyValueModifier(myFrame, myName, myValue) : null;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public RubyValue getValue() {
    return myValue;
  }
}
