/*
 * Registry, obtained through ServiceManager, of dynamic methods and implicit types for Ruby
 * entities. Dynamic method registration and lookup are delegated to a DynamicMethodsTable. Type
 * information goes into three maps keyed by the last segment of a qualified function name. Each
 * key maps to a list of (full function name, computable) pairs, so different functions that share
 * a last segment all keep their entries. Lookups return the whole list for a segment, or null when
 * nothing was registered for it. clear() empties the table and all three maps.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.HashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RPsiBasedTypeComputable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RSymbolBasedTypeComputable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;

/**
 * Keeps track of dynamic methods and implicit types registered for Ruby entities
 */
public class RubyDynamicExtensionsManager {

  /**
   * All registrations and lookups go through the instance that ServiceManager returns, so the
   * stores below are shared by every caller of this method.
   */
  public static RubyDynamicExtensionsManager getInstance() {
    return ServiceManager.getService(RubyDynamicExtensionsManager.class);
  }

  /**
   * Keeps track of dynamic methods
   */
  private final DynamicMethodsTable dynamicMethodsTable = new DynamicMethodsTable();

  /**
   * Implicit method return types, keyed by the last segment of the qualified function name
   */
  private final Map<String, List<Pair<String, RSymbolBasedTypeComputable>>> implicitMethodReturnTypes = new HashMap<String, List<Pair<String, RSymbolBasedTypeComputable>>>();
  /**
   * Uses the same keying as implicitMethodReturnTypes but holds PSI-based computables. Only the
   * RPsiBasedTypeComputable overload of addImplicitMethodReturnComputableType writes to it, and
   * only getIdentifierPsiTypes reads it.
   */
  private final Map<String, List<Pair<String, RPsiBasedTypeComputable>>> implicitMethodReturnPsiTypes = new HashMap<String, List<Pair<String, RPsiBasedTypeComputable>>>();
  /**
   * Block variable types, keyed by the last segment of the qualified function name
   */
  private final Map<String, List<Pair<String, RSymbolBasedTypeComputable>>> blockVariableTypes = new HashMap<String, List<Pair<String, RSymbolBasedTypeComputable>>>();


  public void registerDynamicMethods(@NonNls String ownerClassName, @NotNull Type methodType, @Nullable ResolveTargetDescriptor targetDescriptor, @Nullable GemDependency dependencyIdentity, @NonNls String... functionShortNames) {
    dynamicMethodsTable.registerDynamicMethods(ownerClassName, methodType, targetDescriptor, dependencyIdentity, functionShortNames);
  }

  public void addBlockVariableComputableType(@NonNls String functionName, RSymbolBasedTypeComputable computableType) {
    putTypeByLastSegment(functionName, computableType, blockVariableTypes);
  }

  /**
   * The class name is wrapped in a by-name computable, so these entries share a list with
   * computables that were registered directly.
   */
  public void addImplicitMethodReturnType(@NonNls String functionName, @NonNls String className) {
    putTypeNameByLastSegment(functionName, className, implicitMethodReturnTypes);
  }

  public void addImplicitMethodReturnComputableType(@NonNls String functionName, @NonNls RSymbolBasedTypeComputable computableType) {
    putTypeByLastSegment(functionName, computableType, implicitMethodReturnTypes);
  }

  /**
   * Java picks this overload from the argument's static type, which sends PSI-based computables to
   * their own map.
   */
  public void addImplicitMethodReturnComputableType(@NonNls String functionName, @NonNls RPsiBasedTypeComputable computableType) {
    putTypeByLastSegment(functionName, computableType, implicitMethodReturnPsiTypes);
  }

  public void addBlockVariableType(@NonNls String functionName, @NonNls String className) {
    putTypeNameByLastSegment(functionName, className, blockVariableTypes);
  }

  /**
   * Adds a function return type with no return class but with DynamicType instead
   * @param functionName Fully qualified name of the function
   */
  public void addDynamicClassType(@NonNls String functionName) {
    putTypeByLastSegment(functionName, RTypeUtil.createDynamicTypeComputable(RTypeUtil.createEmptyTypeComputable()), implicitMethodReturnTypes);
  }

  public void addDynamicClassType(@NonNls String functionName, @NotNull RSymbolBasedTypeComputable memberReturnTypeComputable) {
    putTypeByLastSegment(functionName, RTypeUtil.createDynamicTypeComputable(memberReturnTypeComputable), implicitMethodReturnTypes);
  }

  /**
   * Builds the same kind of entry as the one-argument addDynamicClassType: a dynamic type around
   * an empty computable.
   */
  public void addRecursiveDynamicClassType(@NonNls String functionName) {
    addDynamicClassType(functionName, RTypeUtil.createEmptyTypeComputable());
  }

  /**
   * Clears the dynamic methods and all three type maps together, so no stale type stays behind for
   * a function whose methods were dropped.
   */
  public void clear() {
    dynamicMethodsTable.clear();
    blockVariableTypes.clear();
    implicitMethodReturnTypes.clear();
    implicitMethodReturnPsiTypes.clear();
  }

  @Nullable
  public List<Pair<String, RSymbolBasedTypeComputable>> getIdentifierSymbolTypes(final String lastSegment) {
    return implicitMethodReturnTypes.get(lastSegment);
  }

  @Nullable
  public List<Pair<String, RPsiBasedTypeComputable>> getIdentifierPsiTypes(final String lastSegment) {
    return implicitMethodReturnPsiTypes.get(lastSegment);
  }

  @Nullable
  public List<Pair<String, RSymbolBasedTypeComputable>> getBlockVarSymbolTypes(final String varName) {
    return blockVariableTypes.get(varName);
  }

  @NotNull
  public Collection<DynamicMethodList> getDynamicMethods(final String owner) {
    final Collection<DynamicMethodList> res = dynamicMethodsTable.getMethodListsBy(owner);
    return res;
  }

  /**
   * Example: registering two names whose paths both end in "foo" gives one list under "foo" with
   * two pairs in registration order. Registering the same name twice adds a second pair, because
   * duplicates are not filtered.
   */
  private static <T> void putTypeByLastSegment(String functionName, T returnTypeComputable, Map<String, List<Pair<String, T>>> map) {
    final List<String> path = RNameUtil.qualifiedNameToPath(functionName);
    // This assumes qualifiedNameToPath returns at least one segment.
    final String lastSegment = path.get(path.size() - 1);
    List<Pair<String, T>> items = map.get(lastSegment);
    if (items == null) {
      items = new ArrayList<Pair<String, T>>(2);
    }
    items.add(Pair.create(functionName, returnTypeComputable));
    // A new list has to be stored here. For an existing list this call only puts the same
    // reference back.
    map.put(lastSegment, items);
  }

  private static void putTypeNameByLastSegment(String functionName, String typeName, Map<String, List<Pair<String, RSymbolBasedTypeComputable>>> map) {
    putTypeByLastSegment(functionName, RTypeUtil.createTypeByNameComputable(typeName), map);
  }

  public String dumpDynamicMethods() {
    return dynamicMethodsTable.dumpDynamicMethods();
  }
}
