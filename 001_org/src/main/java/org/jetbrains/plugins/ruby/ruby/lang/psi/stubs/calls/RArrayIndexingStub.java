package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;

/**
 * The stub of an indexing call (receiver[indexes]) whose call type keeps it.
 */
public interface RArrayIndexingStub extends RPossibleCallStub<RArrayIndexing> {
}
