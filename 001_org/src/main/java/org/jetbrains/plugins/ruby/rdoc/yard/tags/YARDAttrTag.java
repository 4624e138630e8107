/*
 * Models a YARD attribute tag (`@attr`, `@attr_reader`, `@attr_writer`, or the `rw`/`r`/`w` modes)
 * together with the access it grants. The two static helpers turn a tag name or a mode string into
 * an access type. The constructor stores that type. `createDocumentationSymbols` then expands it
 * into one reader member, one writer member, or both.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMember;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.rdoc.yard.DocumentationSymbolProducer;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;

public class YARDAttrTag extends YARDTypedTag implements DocumentationSymbolProducer {

  /**
   * Decides which members `createDocumentationSymbols` emits; `ACCESSOR` yields both a reader and
   * a writer.
   */
  @NotNull private DocumentationMember.AccessType accessType;

  public YARDAttrTag(@NotNull String name, @NotNull DocumentationMember.AccessType accessType, @Nullable RTypeComputable type, String content) {
    super(name, type, content, RDocTokenTypes.ATTR);
    this.accessType = accessType;
  }

  public static DocumentationMember.AccessType getAccessTypeFromTagName(@NotNull String tagName) {
    try {
      if (!tagName.equals("@attr")) {
        if (!tagName.equals("@attr_reader")) {
          if (!tagName.equals("@attr_writer")) {
            return null;
          } else {
            return DocumentationMember.AccessType.WRITER;
          }
        } else {
          return DocumentationMember.AccessType.READER;
        }
      } else {
        return DocumentationMember.AccessType.ACCESSOR;
      }
    } finally {
    }
  }

  /**
   * Accepts only the exact strings `rw`, `r` and `w`; anything else returns null.
   */
  public static DocumentationMember.AccessType getAccessTypeFromModeName(@NotNull String modeName) {
    try {
      if (!"rw".equals(modeName)) {
        if ("r".equals(modeName)) {
          return DocumentationMember.AccessType.READER;
        } else {
          return "w".equals(modeName) ? DocumentationMember.AccessType.WRITER : null;
        }
      } else {
        return DocumentationMember.AccessType.ACCESSOR;
      }
    } finally {
    }
  }

  @Override
  @NotNull
  public Collection<DocumentationSymbol> createDocumentationSymbols() {
    // Capacity 2 because at most one reader and one writer are added.
    Collection<DocumentationSymbol> symbols = ContainerUtil.newArrayListWithCapacity(2);

    try {
      if (this.accessType == DocumentationMember.AccessType.READER || this.accessType == DocumentationMember.AccessType.ACCESSOR) {
        symbols.add(new DocumentationMember(getName(), Type.FIELD_READER, getType(), this.accessType));
      }
    } finally {
    }

    try {
      if (this.accessType == DocumentationMember.AccessType.WRITER || this.accessType == DocumentationMember.AccessType.ACCESSOR) {
        // The writer name follows Ruby setter naming; for example an `ACCESSOR` tag named `size`
        // yields reader `size` and writer `size=`, both sharing the same type.
        symbols.add(new DocumentationMember(getName() + "=", Type.FIELD_WRITER, getType(), this.accessType));
      }
    } finally {
    }

    // An access type other than the three handled above leaves the list empty.
    return symbols;
  }
}
