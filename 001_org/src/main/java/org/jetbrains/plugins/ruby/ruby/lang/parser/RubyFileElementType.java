package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.psi.tree.IStubFileElementType;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * The root node type of Ruby files.
 */
public class RubyFileElementType extends IStubFileElementType {
  public RubyFileElementType() {
    super("RUBY_FILE", RubyLanguage.INSTANCE);
  }
}
