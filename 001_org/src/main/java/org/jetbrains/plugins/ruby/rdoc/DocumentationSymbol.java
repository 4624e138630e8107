package org.jetbrains.plugins.ruby.rdoc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;

/**
 * A member of a class or module that only its documentation declares: an RDoc directive such as
 * ":method:" or a YARD tag such as "@attr".
 */
public abstract class DocumentationSymbol {
  private final String myName;
  private final Type myType;
  private final RTypeComputable myReturnType;

  protected DocumentationSymbol(@NotNull String name, @NotNull Type type, @Nullable RTypeComputable returnType) {
    myName = name;
    myType = type;
    myReturnType = returnType;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  /**
   * @return INSTANCE_METHOD, CLASS_METHOD, FIELD_READER or FIELD_WRITER
   */
  @NotNull
  public Type getType() {
    return myType;
  }

  /**
   * @return the type the documentation gives the member's value, or null if it names none
   */
  @Nullable
  public RTypeComputable getReturnType() {
    return myReturnType;
  }

  /**
   * Two symbols of the same kind, name and type are one member, however often the comments declare it.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final DocumentationSymbol symbol = (DocumentationSymbol)o;
    return myName.equals(symbol.myName) && myType == symbol.myType;
  }

  @Override
  public int hashCode() {
    return 31 * myName.hashCode() + myType.hashCode();
  }

  @Override
  public String toString() {
    return myType + " " + myName;
  }
}
