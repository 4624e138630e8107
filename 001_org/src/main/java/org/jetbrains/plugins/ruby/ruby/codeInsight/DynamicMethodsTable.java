/*
 * Keeps the methods that classes and modules get at run time, grouped first by the owner's short
 * name and then by its full qualified name. registerDynamicMethods finds or creates the list for
 * an owner and appends one method per given name. getMethodListsBy returns every owner sharing a
 * short name, so an unqualified name sees all candidates. clear empties the table, and
 * dumpDynamicMethods prints it in registration order.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;

/**
 * Dynamic methods by owner: the lists are found by the owner's short name (the last segment of its
 * qualified name), one list per qualified name.
 */
public class DynamicMethodsTable {
  /**
   * Insertion-ordered, so the dump follows the order in which short names were first registered.
   */
  private final Map<String, List<DynamicMethodList>> myListsByShortName = new LinkedHashMap<String, List<DynamicMethodList>>();

  public void registerDynamicMethods(@NotNull final String ownerClassName, @NotNull final Type methodType,
                                     @Nullable final ResolveTargetDescriptor targetDescriptor, @Nullable final GemDependency dependency,
                                     @NotNull final String... functionShortNames) {
    final List<String> path = RNameUtil.qualifiedNameToPath(ownerClassName);
    // The last path element is the key, so owners with one short name in different outer modules
    // share a bucket.
    final String shortName = path.get(path.size() - 1);
    List<DynamicMethodList> lists = myListsByShortName.get(shortName);
    if (lists == null) {
      lists = new ArrayList<DynamicMethodList>();
      myListsByShortName.put(shortName, lists);
    }
    DynamicMethodList list = null;
    // A list is only added when none matched, so each qualified name has at most one list per
    // bucket.
    for (DynamicMethodList candidate : lists) {
      if (candidate.getQualifiedModuleName().equals(ownerClassName)) list = candidate;
    }
    if (list == null) {
      list = new DynamicMethodList(ownerClassName);
      lists.add(list);
    }
    // Nothing is deduplicated: registering the same name twice for one owner gives two entries.
    for (String name : functionShortNames) {
      list.add(new DynamicMethod(name, methodType, targetDescriptor, dependency));
    }
  }

  /**
   * @return the lists of the owners with that short name; empty when none
   */
  @NotNull
  public Collection<DynamicMethodList> getMethodListsBy(@Nullable final String ownerShortName) {
    final List<DynamicMethodList> lists = myListsByShortName.get(ownerShortName);
    // The stored list itself is returned, so later registrations show through it; an unknown or
    // null name gives an immutable empty list.
    return lists != null ? lists : Collections.<DynamicMethodList>emptyList();
  }

  public void clear() {
    myListsByShortName.clear();
  }

  /**
   * @return a line per owner: its name, then the names and kinds of its methods
   */
  @NotNull
  public String dumpDynamicMethods() {
    final StringBuilder builder = new StringBuilder();
    for (List<DynamicMethodList> lists : myListsByShortName.values()) {
      for (DynamicMethodList list : lists) {
        builder.append(list.getQualifiedModuleName()).append(':');
        for (DynamicMethod method : list.getAllMethods()) {
          builder.append(' ').append(method.getName()).append(" (").append(method.getType()).append(')');
        }
        builder.append('\n');
      }
    }
    return builder.toString();
  }
}
