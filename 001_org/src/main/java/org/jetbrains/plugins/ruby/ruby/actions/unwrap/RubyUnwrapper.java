package org.jetbrains.plugins.ruby.ruby.actions.unwrap;

import com.intellij.codeInsight.unwrap.AbstractUnwrapper;

/**
 * Base of the Ruby unwrappers: they work in a context of their own kind.
 */
public abstract class RubyUnwrapper extends AbstractUnwrapper<RubyUnwrapper.Context> {
  public RubyUnwrapper(final String description) {
    super(description);
  }

  @Override
  protected Context createContext() {
    return new Context();
  }

  protected static class Context extends AbstractUnwrapper.AbstractContext {
  }
}
