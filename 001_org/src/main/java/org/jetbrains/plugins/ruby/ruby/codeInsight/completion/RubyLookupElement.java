package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A completion item of Ruby code: a name with the text shown after it (e.g. parameters), the text
 * shown at the right (e.g. the owner), whether it is shown bold, its icon and what it does once
 * chosen.
 */
public class RubyLookupElement extends LookupElement {
  private final String myName;
  private final String myTailText;
  private final String myTypeText;
  private final boolean myBold;
  private final Icon myIcon;
  private final InsertHandler<LookupElement> myInsertHandler;

  public RubyLookupElement(@NotNull final String name, @Nullable final String tailText, @Nullable final String typeText,
                           final boolean bold, @Nullable final Icon icon, @Nullable final InsertHandler<LookupElement> insertHandler) {
    myName = name;
    myTailText = tailText;
    myTypeText = typeText;
    myBold = bold;
    myIcon = icon;
    myInsertHandler = insertHandler;
  }

  @Override
  public String getLookupString() {
    return myName;
  }

  @Nullable
  public String getTailText() {
    return myTailText;
  }

  @Nullable
  public String getTypeText() {
    return myTypeText;
  }

  public boolean isBold() {
    return myBold;
  }

  @Nullable
  public Icon getIcon() {
    return myIcon;
  }

  @Override
  public void handleInsert(final InsertionContext context) {
    if (myInsertHandler != null) {
      myInsertHandler.handleInsert(context, this);
    }
  }
}
