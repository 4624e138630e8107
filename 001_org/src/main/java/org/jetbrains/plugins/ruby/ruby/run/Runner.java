package org.jetbrains.plugins.ruby.ruby.run;

/**
 * Runs the programs of one Ruby interpreter, on this machine or a remote one, for a module.
 * Ruby command lines keep the runner that is to start them.
 */
public interface Runner {
}
