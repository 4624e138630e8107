package org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A place in the token stream where a node may start; the parser closes it as a node of a type,
 * drops it, or rolls the stream back to it.
 */
public class RMarker {
  private final PsiBuilder.Marker myMarker;

  RMarker(@NotNull PsiBuilder.Marker marker) {
    myMarker = marker;
  }

  /**
   * A new marker at the same place, which will hold this marker's node.
   */
  @NotNull
  public RMarker precede() {
    return new RMarker(myMarker.precede());
  }

  public void drop() {
    myMarker.drop();
  }

  public void rollbackTo() {
    myMarker.rollbackTo();
  }

  /**
   * Closes the node here and gives back its type, so rules can return what they built.
   */
  @NotNull
  public IElementType done(@NotNull IElementType type) {
    myMarker.done(type);
    return type;
  }

  /**
   * Closes the marked tokens as an error node with the message.
   */
  public void error(@NotNull String message) {
    myMarker.error(message);
  }
}
