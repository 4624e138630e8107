// Stand-in of the host platform: a project generator that brings its own settings panel (its peer), made once.
package com.intellij.ide.util.projectWizard;

import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.platform.ProjectGeneratorPeer;

public abstract class WebProjectTemplate<T> implements DirectoryProjectGenerator<T> {
    private ProjectGeneratorPeer<T> myPeer;

    public abstract ProjectGeneratorPeer<T> createPeer();

    public ProjectGeneratorPeer<T> getPeer() {
        if (myPeer == null) myPeer = createPeer();
        return myPeer;
    }
}
