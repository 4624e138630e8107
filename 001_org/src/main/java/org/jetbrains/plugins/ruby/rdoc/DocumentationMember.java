package org.jetbrains.plugins.ruby.rdoc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;

/**
 * An attribute reader or writer declared by documentation. An accessor gives two members, the
 * reader "name" and the writer "name=", both of access type ACCESSOR.
 */
public class DocumentationMember extends DocumentationSymbol {
  public enum AccessType {
    READER, WRITER, ACCESSOR
  }

  private final AccessType myAccessType;

  public DocumentationMember(@NotNull String name, @NotNull Type type, @NotNull AccessType accessType) {
    this(name, type, null, accessType);
  }

  public DocumentationMember(@NotNull String name, @NotNull Type type, @Nullable RTypeComputable returnType,
                             @NotNull AccessType accessType) {
    super(name, type, returnType);
    myAccessType = accessType;
  }

  @NotNull
  public AccessType getAccessType() {
    return myAccessType;
  }
}
