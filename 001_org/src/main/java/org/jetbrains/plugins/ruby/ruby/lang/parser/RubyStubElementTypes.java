package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * Node types whose elements are kept in stubs: containers (classes, modules, methods), calls,
 * constants and fields, and global variables (GLOBAL).
 */
public interface RubyStubElementTypes {
  IElementType CLASS = new IElementType("CLASS", RubyLanguage.INSTANCE);
  IElementType MODULE = new IElementType("MODULE", RubyLanguage.INSTANCE);
  IElementType OBJECT_CLASS = new IElementType("OBJECT_CLASS", RubyLanguage.INSTANCE);
  IElementType METHOD = new IElementType("METHOD", RubyLanguage.INSTANCE);
  IElementType SINGLETON_METHOD = new IElementType("SINGLETON_METHOD", RubyLanguage.INSTANCE);
  IElementType ALIAS_STATEMENT = new IElementType("ALIAS_STATEMENT", RubyLanguage.INSTANCE);
  IElementType CALL = new IElementType("CALL", RubyLanguage.INSTANCE);
  IElementType ARRAY_REFERENCE = new IElementType("ARRAY_REFERENCE", RubyLanguage.INSTANCE);
  IElementType DO_BLOCK_CALL = new IElementType("DO_BLOCK_CALL", RubyLanguage.INSTANCE);
  IElementType BRACE_BLOCK_CALL = new IElementType("BRACE_BLOCK_CALL", RubyLanguage.INSTANCE);
  IElementType CONSTANT = new IElementType("CONSTANT", RubyLanguage.INSTANCE);
  IElementType GLOBAL = new IElementType("GLOBAL", RubyLanguage.INSTANCE);
  IElementType INSTANCE_VARIABLE = new IElementType("INSTANCE_VARIABLE", RubyLanguage.INSTANCE);
  IElementType CLASS_VARIABLE = new IElementType("CLASS_VARIABLE", RubyLanguage.INSTANCE);
}
