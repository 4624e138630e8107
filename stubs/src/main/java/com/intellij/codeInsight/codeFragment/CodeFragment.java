// Stand-in of the host platform: a range of statements to extract: the variables it reads from before it, those it
// sets that are read after it, and whether it returns from its method.
package com.intellij.codeInsight.codeFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CodeFragment {
    private final List<String> myInputVariables;
    private final List<String> myOutputVariables;
    private final boolean myReturnInstructionInside;

    public CodeFragment(Collection<String> inputVariables, Collection<String> outputVariables, boolean returnInstructionInside) {
        myInputVariables = new ArrayList<>(inputVariables);
        myOutputVariables = new ArrayList<>(outputVariables);
        myReturnInstructionInside = returnInstructionInside;
    }

    public Collection<String> getInputVariables() {
        return myInputVariables;
    }

    public Collection<String> getOutputVariables() {
        return myOutputVariables;
    }

    public boolean isReturnInstructionInside() {
        return myReturnInstructionInside;
    }
}
