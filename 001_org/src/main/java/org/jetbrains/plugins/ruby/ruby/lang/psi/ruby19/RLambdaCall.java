package org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19;

import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;

/**
 * ->(arguments) { statements }
 */
public interface RLambdaCall extends RLambda {
}
