/*
 * Makes JRuby a kind of Ruby SDK: the inherited Ruby SDK type does the work, and this subclass
 * supplies its own type id, the executable name it looks for and the name shown to users.
 */
package org.jetbrains.plugins.ruby.ruby.sdk.jruby;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * JRuby interpreters as SDKs; the home is the jruby executable.
 */
public class JRubySdkType extends RubySdkType {
  /**
   * Passed to the base constructor as the id of this SDK type.
   */
  @NonNls public static final String JRUBY_SDK_TYPE_ID = "JRUBY_SDK";
  @NonNls private static final String[] INTERPRETER_NAMES = {"jruby"};

  public JRubySdkType() {
    super(JRUBY_SDK_TYPE_ID);
  }

  @NotNull
  public static JRubySdkType getInstance() {
    return findInstance(JRubySdkType.class);
  }

  @NotNull
  @Override
  protected String[] getInterpreterNames() {
    return INTERPRETER_NAMES;
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return RBundle.message("sdk.jruby.presentable.name");
  }
}
