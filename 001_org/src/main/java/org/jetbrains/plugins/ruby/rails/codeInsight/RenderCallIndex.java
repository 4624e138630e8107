/*
 * Keeps a stub index from rendered view names to the render calls that name them. RENDER_CALL
 * turns each argument of a render call into a name, and indexStub records every non-null name
 * under KEY. find then looks a name up in that index within a search scope. RailsCallTypeProvider
 * registers this same RENDER_CALL object, which is what ties render calls to this indexing.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;
import com.intellij.psi.stubs.IndexSink;

/**
 * render calls by the names of the views and partials they render, as written ("item",
 * "items/item").
 */
public class RenderCallIndex {
  public static final StubIndexKey<String, RCall> KEY = StubIndexKey.createIndexKey("rails.render.call");

  /**
   * render 'items/item', render :partial => 'item': the call's evaluated arguments are the names it
   * renders, and it is found in this index under each of them.
   */
  public static final RubyCallType RENDER_CALL = new RubyEvalCallType("render", true) {
    @Override
    public String evaluateArgument(@NotNull final RPsiElement element) {
      if (element instanceof RAssoc) {
        final String keyText = ((RAssoc) element).getKeyText();
        // Drops a leading colon so that :partial and partial compare alike. For example, :partial
        // => 'item' gives the key partial and evaluates to 'item', while :locals => {...} gives
        // null.
        final String key = keyText != null && keyText.startsWith(":") ? keyText.substring(1) : keyText;
        final RPsiElement value = ((RAssoc) element).getValue();
        return value != null && ("partial".equals(key) || "template".equals(key) || "action".equals(key)) ? super.evaluateArgument(value) : null;
      }
      return super.evaluateArgument(element);
    }

    @Override
    public void indexStub(final RPossibleCallStub<? extends RCall> stub, final IndexSink sink) {
      for (Object name : (List<?>) stub.getEvaluatedArguments()) {
        // Null names, such as hash pairs with other keys, are skipped. A call that renders two
        // names is indexed under both.
        if (name != null) sink.occurrence(KEY, name.toString());
      }
    }
  };

  private RenderCallIndex() {
  }

  @NotNull
  public static Collection<RCall> find(@NotNull final Project project, @NotNull final String name, @NotNull final GlobalSearchScope scope) {
    return StubIndex.getInstance().get(KEY, name, project, scope);
  }
}
