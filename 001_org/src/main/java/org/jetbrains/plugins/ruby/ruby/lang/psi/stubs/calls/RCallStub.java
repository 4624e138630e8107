package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls;

import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * The stub of a call (require, include, attr_reader, ...) whose call type keeps it.
 */
public interface RCallStub extends RPossibleCallStub<RCall> {
}
