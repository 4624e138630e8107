// Stand-in of the host platform: an intention that can also offer itself as a hint in the editor.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;

public interface HintAction extends IntentionAction {
    /** True if the hint was shown. */
    boolean showHint(Editor editor);
}
