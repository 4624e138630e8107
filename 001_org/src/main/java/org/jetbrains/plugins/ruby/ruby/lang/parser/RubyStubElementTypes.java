/*
 * Declares the node types of stubbed elements as interface constants. Each is created once, when
 * the interface is initialised, and parser code and tree users compare them by identity. Every
 * constructor gets the debug name that matches its field. The parser finishes alias statements
 * with ALIAS_STATEMENT. TokenBNF puts CONSTANT into a token set beside lexer tokens, so these node
 * types also take part in token-set tests.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBraceBlockCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RAliasStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RArrayIndexingStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RCallStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RClassStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RClassVariableStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RConstantStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RDoBlockCallStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RGlobalVariableStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RInstanceVariableStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RMethodStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RModuleStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RObjectClassStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RSingletonMethodStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RTopLevelContainerStubElementType;

/**
 * Node types whose elements are kept in stubs: containers (classes, modules, methods), calls,
 * constants and fields, and global variables (GLOBAL).
 */
public interface RubyStubElementTypes {
  RClassStubElementType CLASS = new RClassStubElementType("CLASS");
  RModuleStubElementType MODULE = new RModuleStubElementType("MODULE");
  RObjectClassStubElementType OBJECT_CLASS = new RObjectClassStubElementType("OBJECT_CLASS");
  RMethodStubElementType METHOD = new RMethodStubElementType("METHOD");
  RSingletonMethodStubElementType SINGLETON_METHOD = new RSingletonMethodStubElementType("SINGLETON_METHOD");
  /**
   * STMT.parseAlias finishes its marker with this type, after the alias keyword and both names.
   */
  RAliasStubElementType ALIAS_STATEMENT = new RAliasStubElementType("ALIAS_STATEMENT");
  RCallStubElementType CALL = new RCallStubElementType("CALL");
  RArrayIndexingStubElementType ARRAY_REFERENCE = new RArrayIndexingStubElementType("ARRAY_REFERENCE");
  RDoBlockCallStubElementType DO_BLOCK_CALL = new RDoBlockCallStubElementType("DO_BLOCK_CALL");
  /**
   * Unlike its neighbours, this is typed only as IElementType and is created as a RubyElementType
   * with its implementation class, not through a stub element type such as the one DO_BLOCK_CALL
   * uses.
   */
  IElementType BRACE_BLOCK_CALL = new RubyElementType("BRACE_BLOCK_CALL", RBraceBlockCallImpl.class);
  /**
   * TokenBNF.tCID includes this node type, so a constant that has already become a node still
   * counts as a declared name.
   */
  RConstantStubElementType CONSTANT = new RConstantStubElementType("CONSTANT");
  RGlobalVariableStubElementType GLOBAL = new RGlobalVariableStubElementType("GLOBAL");
  /**
   * The top-level container of Ruby code embedded in a template.
   */
  RTopLevelContainerStubElementType EMBEDDED_TOP_LEVEL_CONTAINER = new RTopLevelContainerStubElementType("EMBEDDED_TOP_LEVEL_CONTAINER");
  RInstanceVariableStubElementType INSTANCE_VARIABLE = new RInstanceVariableStubElementType("INSTANCE_VARIABLE");
  RClassVariableStubElementType CLASS_VARIABLE = new RClassVariableStubElementType("CLASS_VARIABLE");
}
