// Stand-in of the host platform: a member of a class offered for overriding or implementing.
package com.intellij.codeInsight.generation;

public interface ClassMember extends MemberChooserObject {
    /** The node the member is listed under: its class. */
    MemberChooserObject getParentNodeDelegate();
}
