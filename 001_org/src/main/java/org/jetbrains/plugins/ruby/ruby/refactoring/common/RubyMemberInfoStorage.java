package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

/**
 * The members of classes and modules as the member tables show them: the methods and the constants a class or
 * module declares in its own body. Each container's list is made once and kept, so checks made in a dialog stay.
 */
public class RubyMemberInfoStorage {
  private final RContainer myClass;
  private final Map<RContainer, List<RubyMemberInfo>> myInfos = new HashMap<RContainer, List<RubyMemberInfo>>();

  /**
   * @param aClass the class or module whose members are to move
   */
  public RubyMemberInfoStorage(@NotNull final RContainer aClass) {
    myClass = aClass;
  }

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

  /**
   * @return the members of the class and of the classes between it and the target, which it extends
   */
  @NotNull
  public List<RubyMemberInfo> getIntermediateMemberInfosList(@NotNull final RContainer superClass) {
    final List<RubyMemberInfo> result = new ArrayList<RubyMemberInfo>(getClassMemberInfos(myClass));
    RContainer current = myClass;
    final Set<RContainer> visited = new HashSet<RContainer>();
    while (current instanceof RClass) {
      final Symbol symbol = ((RClass) current).resolveSuperClassSymbol(current);
      final PsiElement next = symbol != null ? symbol.getPsiElement() : null;
      if (!(next instanceof RClass) || next == superClass || next == myClass || !visited.add((RClass) next)) {
        break;
      }
      current = (RClass) next;
      result.addAll(getClassMemberInfos(current));
    }
    return result;
  }

  /**
   * @return the members of the class whose name the target has already
   */
  @NotNull
  public Set<RubyMemberInfo> getDuplicatedMemberInfos(@NotNull final RContainer superClass) {
    final Set<String> names = new HashSet<String>();
    for (RubyMemberInfo info : getClassMemberInfos(superClass)) {
      names.add(info.getDisplayName());
    }
    final Set<RubyMemberInfo> result = new HashSet<RubyMemberInfo>();
    for (RubyMemberInfo info : getClassMemberInfos(myClass)) {
      if (names.contains(info.getDisplayName())) {
        result.add(info);
      }
    }
    return result;
  }
}
