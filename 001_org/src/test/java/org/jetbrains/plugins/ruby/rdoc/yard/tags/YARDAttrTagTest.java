/*
 * Checks the documentation symbols a YARD attribute tag creates for a given access type, and how
 * tag and mode names map to access types. It also checks how a method directive's signature splits
 * into a name and arguments. The helper renders each symbol as its type, name and access type.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import org.jetbrains.plugins.ruby.rdoc.DocumentationMember;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMethod;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class YARDAttrTagTest {
  private static List<String> symbols(DocumentationMember.AccessType accessType) {
    List<String> result = new ArrayList<String>();
    for (DocumentationSymbol symbol : new YARDAttrTag("count", accessType, null, "the count").createDocumentationSymbols()) {
      result.add(symbol.getType() + " " + symbol.getName() + " " + ((DocumentationMember)symbol).getAccessType());
    }
    return result;
  }

  @Test
  public void attributeTagsDeclareReadersAndWriters() {
    // A plain @attr gives both a reader and a writer, and the writer's name ends in "=".
    assertEquals("[FIELD_READER count ACCESSOR, FIELD_WRITER count= ACCESSOR]",
                 symbols(YARDAttrTag.getAccessTypeFromTagName("@attr")).toString());
    assertEquals("[FIELD_WRITER count= WRITER]", symbols(YARDAttrTag.getAccessTypeFromModeName("w")).toString());
    // "wr" is not taken as a mode name and gives null.
    assertNull(YARDAttrTag.getAccessTypeFromModeName("wr"));
  }

  @Test
  public void methodDirectiveSignatureGivesArguments() {
    DocumentationMethod method = new DocumentationMethod("find(id, opts = {}, *rest, &block)", Type.INSTANCE_METHOD);
    assertEquals("find", method.getName());
    // Default values are dropped from the arguments, but the * and & prefixes stay.
    assertEquals("[id, opts, *rest, &block]", method.getArguments().toString());
  }
}
