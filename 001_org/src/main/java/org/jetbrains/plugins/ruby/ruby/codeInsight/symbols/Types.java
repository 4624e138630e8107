package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

/**
 * The sets of symbol kinds that lookups use.
 */
public class Types {
  private Types() {
  }

  public static final TypeSet MODULE_OR_CLASS = new TypeSet(Type.MODULE, Type.CLASS);
  public static final TypeSet MODULE_OR_CLASS_OR_CONSTANT = MODULE_OR_CLASS.union(new TypeSet(Type.CONSTANT));
  public static final TypeSet MODULE_OR_CLASS_OR_FILE = MODULE_OR_CLASS.union(new TypeSet(Type.FILE));

  public static final TypeSet METHODS = new TypeSet(Type.INSTANCE_METHOD, Type.CLASS_METHOD);
  /** Methods that attr_reader, attr_writer and attr_accessor declare. */
  public static final TypeSet ATTR_METHODS = new TypeSet(Type.FIELD_READER, Type.FIELD_WRITER, Type.CLASS_FIELD_READER);
  /** Everything that is called like a method: methods, accessors and aliases. */
  public static final TypeSet METHODS_LIKE = METHODS.union(ATTR_METHODS).union(new TypeSet(Type.ALIAS));
  public static final TypeSet FIELDS = new TypeSet(Type.INSTANCE_FIELD, Type.CLASS_FIELD);

  /** What an instance answers to. */
  public static final TypeSet INSTANCE_CONTEXT_TYPES = new TypeSet(Type.INSTANCE_METHOD, Type.FIELD_READER, Type.FIELD_WRITER);
  /** What a class or module itself answers to. */
  public static final TypeSet STATIC_CONTEXT_TYPES = new TypeSet(Type.CLASS_METHOD, Type.CLASS_FIELD_READER);

  /** What a bare name may stand for when nothing narrows it. */
  public static final TypeSet EMPTY_CONTEXT_RESOLVE_TYPES =
    MODULE_OR_CLASS_OR_CONSTANT.union(METHODS_LIKE).union(FIELDS).union(new TypeSet(Type.GLOBAL_VARIABLE));
}
