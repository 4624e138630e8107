package org.jetbrains.plugins.ruby.erb.psi;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

/**
 * The Ruby tree of an ERb file: the code of its tags, one statement list for the whole file.
 */
public interface ERbRubyFile extends RFile {
}
