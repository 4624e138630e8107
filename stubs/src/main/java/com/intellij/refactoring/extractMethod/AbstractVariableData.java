// Stand-in of the host platform: a variable of an extracted fragment: its name in the fragment, the name of the new
// method's parameter, and whether it is passed as one.
package com.intellij.refactoring.extractMethod;

public class AbstractVariableData {
    public String name;
    public String originalName;
    public boolean passAsParameter = true;

    public String getName() {
        return name;
    }

    public String getOriginalName() {
        return originalName;
    }

    public boolean isPassAsParameter() {
        return passAsParameter;
    }
}
