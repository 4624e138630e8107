// Stand-in of the host platform: a named group of a command line's parameters.
package com.intellij.execution.configurations;

import java.util.List;

public class ParamsGroup {
    private final String myId;
    private final ParametersList myParameters = new ParametersList();

    public ParamsGroup(String id) {
        myId = id;
    }

    public String getId() {
        return myId;
    }

    public void addParameter(String parameter) {
        myParameters.add(parameter);
    }

    public void addParameters(String... parameters) {
        myParameters.addAll(parameters);
    }

    public void addParameters(List<String> parameters) {
        myParameters.addAll(parameters);
    }

    public ParametersList getParametersList() {
        return myParameters;
    }

    /** Adds the parameters of the string, split as a shell would. */
    public void addParametersString(String parameters) {
        myParameters.addParametersString(parameters);
    }
}
