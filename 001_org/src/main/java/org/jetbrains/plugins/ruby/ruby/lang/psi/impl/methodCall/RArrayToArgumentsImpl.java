/*
 * Gives the splatted array argument of a call, such as *list in foo(*list), its own tree node;
 * every behavior, including visitor dispatch, is inherited from the Ruby element base.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall;

import com.intellij.lang.ASTNode;

import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArrayToArguments;

/**
 * *array among a call's arguments, spread into them.
 */
public class RArrayToArgumentsImpl extends RPsiElementBaseImpl implements RArrayToArguments {
  public RArrayToArgumentsImpl(final ASTNode node) {
    super(node);
  }
}
