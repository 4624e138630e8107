/*
 * Offers the Ruby debugger extra expressions to evaluate at a source position: "params" when the
 * containing file maps to a Rails controller, and none otherwise.
 */
package org.jetbrains.plugins.ruby.rails.debug;

import com.intellij.xdebugger.XSourcePosition;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RailsContextInfoProvider implements RubyDebuggerSupportUtils.ContextInfoProvider {
  @NotNull
  public List<String> getEvaluateExpression(final RContainer container, final XSourcePosition sourcePosition) {
    // A null result means the file is not a controller, which selects the empty list below.
    final RailsController controller = RailsController.fromFile(container.getContainingFile());
    if (controller != null) {
      return Collections.singletonList("params");
    } else {
      return Collections.emptyList();
    }
  }
}
