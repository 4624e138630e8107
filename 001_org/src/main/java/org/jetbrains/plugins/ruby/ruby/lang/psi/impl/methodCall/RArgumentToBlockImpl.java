package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall;

import com.intellij.lang.ASTNode;

import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArgumentToBlock;

/**
 * &proc among a call's arguments, given as its block.
 */
public class RArgumentToBlockImpl extends RPsiElementBaseImpl implements RArgumentToBlock {
  public RArgumentToBlockImpl(final ASTNode node) {
    super(node);
  }
}
