// Stand-in of the host platform: a tree change event the PSI manager fills in and hands to listeners.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiTreeChangeEvent;

/**
 * Unlike the platform's event, this stub takes no manager and keeps no event code or offset; it
 * only holds what its setters put in, and each value is null until set.
 */
public class PsiTreeChangeEventImpl implements PsiTreeChangeEvent {
    private PsiElement myParent;
    private PsiElement myOldParent;
    private PsiElement myNewParent;
    private PsiElement myChild;
    private PsiElement myOldChild;
    private PsiElement myNewChild;
    private PsiElement myElement;
    private PsiFile myFile;
    private String myPropertyName;
    private Object myOldValue;
    private Object myNewValue;

    @Override public PsiElement getParent() { return myParent; }
    @Override public PsiElement getOldParent() { return myOldParent; }
    @Override public PsiElement getNewParent() { return myNewParent; }
    @Override public PsiElement getChild() { return myChild; }
    @Override public PsiElement getOldChild() { return myOldChild; }
    @Override public PsiElement getNewChild() { return myNewChild; }
    @Override public PsiElement getElement() { return myElement; }
    @Override public PsiFile getFile() { return myFile; }
    @Override public String getPropertyName() { return myPropertyName; }
    @Override public Object getOldValue() { return myOldValue; }
    @Override public Object getNewValue() { return myNewValue; }

    public void setParent(PsiElement parent) { myParent = parent; }
    public void setOldParent(PsiElement oldParent) { myOldParent = oldParent; }
    public void setNewParent(PsiElement newParent) { myNewParent = newParent; }
    public void setChild(PsiElement child) { myChild = child; }
    public void setOldChild(PsiElement oldChild) { myOldChild = oldChild; }
    public void setNewChild(PsiElement newChild) { myNewChild = newChild; }
    public void setElement(PsiElement element) { myElement = element; }
    public void setFile(PsiFile file) { myFile = file; }
    public void setPropertyName(String propertyName) { myPropertyName = propertyName; }
    public void setOldValue(Object oldValue) { myOldValue = oldValue; }
    public void setNewValue(Object newValue) { myNewValue = newValue; }
}
