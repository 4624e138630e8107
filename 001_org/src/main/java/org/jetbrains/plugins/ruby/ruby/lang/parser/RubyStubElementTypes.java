package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RMethodImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RSingletonMethodImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RAliasStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RCallStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RDoBlockCallStubElementType;

/**
 * Node types whose elements are kept in stubs: containers (classes, modules, methods), calls,
 * constants and fields, and global variables (GLOBAL).
 */
public interface RubyStubElementTypes {
  IElementType CLASS = plain("CLASS");
  IElementType MODULE = plain("MODULE");
  IElementType OBJECT_CLASS = plain("OBJECT_CLASS");
  IElementType METHOD = new RubyElementType("METHOD", RMethodImpl.class);
  IElementType SINGLETON_METHOD = new RubyElementType("SINGLETON_METHOD", RSingletonMethodImpl.class);
  RAliasStubElementType ALIAS_STATEMENT = new RAliasStubElementType("ALIAS_STATEMENT");
  RCallStubElementType CALL = new RCallStubElementType("CALL");
  IElementType ARRAY_REFERENCE = plain("ARRAY_REFERENCE");
  RDoBlockCallStubElementType DO_BLOCK_CALL = new RDoBlockCallStubElementType("DO_BLOCK_CALL");
  IElementType BRACE_BLOCK_CALL = plain("BRACE_BLOCK_CALL");
  IElementType CONSTANT = plain("CONSTANT");
  IElementType GLOBAL = plain("GLOBAL");
  IElementType INSTANCE_VARIABLE = plain("INSTANCE_VARIABLE");
  IElementType CLASS_VARIABLE = plain("CLASS_VARIABLE");

  /**
   * A node type whose elements get the plain Ruby PSI element.
   */
  private static IElementType plain(String name) {
    return new RubyElementType(name, null, null);
  }
}
