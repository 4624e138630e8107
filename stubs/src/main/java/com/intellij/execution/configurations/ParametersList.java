// Stand-in of the host platform: the parameters of a command line.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParametersList {
    private final List<String> myParameters = new ArrayList<>();

    public void add(String parameter) {
        myParameters.add(parameter);
    }

    public void addAll(String... parameters) {
        Collections.addAll(myParameters, parameters);
    }

    public void addAll(List<String> parameters) {
        myParameters.addAll(parameters);
    }

    public List<String> getList() {
        return Collections.unmodifiableList(myParameters);
    }

    public String[] getArray() {
        return myParameters.toArray(new String[0]);
    }
}
