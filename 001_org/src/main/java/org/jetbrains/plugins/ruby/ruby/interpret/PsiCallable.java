package org.jetbrains.plugins.ruby.ruby.interpret;

/**
 * What the {@link RubyPsiInterpreter} hands a call to: a callable registered for a method name,
 * bound to a block variable, or the self of the code being interpreted.
 */
public interface PsiCallable {
  void processCall(RCallArguments arguments);
}
