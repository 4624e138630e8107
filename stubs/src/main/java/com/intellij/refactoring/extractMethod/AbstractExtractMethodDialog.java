// Stand-in of the host platform: the dialog of the extract method refactoring; here its start data.
package com.intellij.refactoring.extractMethod;

import java.util.List;

public class AbstractExtractMethodDialog {
    /** One variable data per name, each passed as a parameter of its own name. */
    public static AbstractVariableData[] createVariableData(List<String> names) {
        final AbstractVariableData[] result = new AbstractVariableData[names.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new AbstractVariableData();
            result[i].name = names.get(i);
            result[i].originalName = names.get(i);
        }
        return result;
    }
}
