/*
 * Types a collection instance by pairing the type of its class, looked up by class name in the
 * project, with the type of its elements. The class part is handed to the delegating superclass,
 * and this class adds the element type to getItemType, the presentable name, equality and hashing.
 * Two collection types therefore match only when the concrete subclass, the class part and the
 * element type all match.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RDelegatedType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RSymbolTypeImpl;

/**
 * The type of a collection instance: the members of its class (the empty type when the class is not
 * found), with the type of its elements.
 */
public abstract class RAbstractCollectionType extends RDelegatedType implements RCollectionType {
  private final RType myElementType;

  protected RAbstractCollectionType(@NotNull final Project project, @NotNull final String className, @NotNull final RType elementType) {
    // The class is looked up here, once, when the type is built; a class the project lacks leaves
    // the empty type as the class part, with the element type still kept.
    this(createClassType(project, className), elementType);
  }

  /**
   * @param collectionType the type of the collection itself (its class's members)
   */
  protected RAbstractCollectionType(@NotNull final RType collectionType, @NotNull final RType elementType) {
    super(collectionType);
    myElementType = elementType;
  }

  @NotNull
  private static RType createClassType(@NotNull final Project project, @NotNull final String className) {
    // Searched among classes only, with no context element.
    final Symbol symbol = SymbolUtil.findSymbol(project, Type.CLASS, className, null);
    return symbol != null ? RSymbolTypeImpl.create(symbol, Context.INSTANCE) : REmptyType.INSTANCE;
  }

  @NotNull
  public RType getItemType() {
    return myElementType;
  }

  @Override
  public String getPresentableName() {
    final String name = myOriginalType.getPresentableName();
    final String elementName = myElementType.getPresentableName();
    // An element type with no name drops the brackets: a class named Array with element String
    // gives Array<String>, with an unnamed element just Array; a class with no name gives null.
    return name == null || elementName == null ? name : name + "<" + elementName + ">";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing classes, not instanceof, keeps an array type and a set type of the same element
    // type unequal.
    if (o == null || getClass() != o.getClass()) return false;
    final RAbstractCollectionType type = (RAbstractCollectionType) o;
    return myOriginalType.equals(type.myOriginalType) && myElementType.equals(type.myElementType);
  }

  @Override
  public int hashCode() {
    // Mixes the same two parts that equals compares, so equal types hash alike.
    return 31 * myOriginalType.hashCode() + myElementType.hashCode();
  }
}
