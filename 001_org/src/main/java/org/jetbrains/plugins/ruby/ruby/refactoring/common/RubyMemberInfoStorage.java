package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

/**
 * The members of classes and modules as the member tables show them: the methods and the constants a class or
 * module declares in its own body. Each container's list is made once and kept, so checks made in a dialog stay.
 */
public class RubyMemberInfoStorage {
  private final Map<RContainer, List<RubyMemberInfo>> myInfos = new HashMap<RContainer, List<RubyMemberInfo>>();

  @NotNull
  public List<RubyMemberInfo> getClassMemberInfos(@NotNull final RContainer container) {
    List<RubyMemberInfo> infos = myInfos.get(container);
    if (infos == null) {
      infos = new ArrayList<RubyMemberInfo>();
      for (RPsiElement statement : container.getCompoundStatement().getStatements()) {
        if (statement instanceof RMethod) {
          infos.add(new RubyMemberInfo(statement));
        }
        else if (statement instanceof RAssignmentExpression && ((RAssignmentExpression) statement).getObject() instanceof RConstant) {
          infos.add(new RubyMemberInfo(((RAssignmentExpression) statement).getObject()));
        }
      }
      myInfos.put(container, infos);
    }
    return infos;
  }
}
