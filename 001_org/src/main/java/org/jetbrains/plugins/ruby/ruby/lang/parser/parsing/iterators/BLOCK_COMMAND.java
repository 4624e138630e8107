package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.iterators;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.BRACE_BLOCK;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * block_command : (command | operation) do_block -- "foo a do ... end"
 */
public class BLOCK_COMMAND {
  /**
   * @param marker before the command or method name parsed already; closed here
   */
  @NotNull
  public static IElementType parseWithLeadCOMMAND_OR_OPERATION(RBuilder builder, RMarker marker, IElementType command) {
    BRACE_BLOCK.parse(builder);
    return marker.done(RubyStubElementTypes.DO_BLOCK_CALL);
  }
}
