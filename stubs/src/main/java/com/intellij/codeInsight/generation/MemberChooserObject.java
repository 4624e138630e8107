// Stand-in of the host platform: a node of the member chooser (a member, or a group of members).
package com.intellij.codeInsight.generation;

public interface MemberChooserObject {
    String getText();
}
