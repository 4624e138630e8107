// Stand-in of the host platform: the parameters of a command line: plain ones, then named groups.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParametersList {
    private final List<String> myParameters = new ArrayList<>();
    private final List<ParamsGroup> myGroups = new ArrayList<>();

    public void add(String parameter) {
        myParameters.add(parameter);
    }

    public void addAll(String... parameters) {
        Collections.addAll(myParameters, parameters);
    }

    public void addAll(List<String> parameters) {
        myParameters.addAll(parameters);
    }

    /** Adds the parameters of a string as a shell would split it (quotes group words). */
    public void addParametersString(String parameters) {
        if (parameters != null) myParameters.addAll(parse(parameters));
    }

    public ParamsGroup addParamsGroup(String id) {
        ParamsGroup group = new ParamsGroup(id);
        myGroups.add(group);
        return group;
    }

    public ParamsGroup getParamsGroup(String id) {
        for (ParamsGroup group : myGroups) {
            if (group.getId().equals(id)) return group;
        }
        return null;
    }

    public List<ParamsGroup> getParamsGroups() {
        return Collections.unmodifiableList(myGroups);
    }

    /** All parameters: the plain ones, then those of each group in order. */
    public List<String> getList() {
        List<String> result = new ArrayList<>(myParameters);
        for (ParamsGroup group : myGroups) result.addAll(group.getParametersList().getList());
        return Collections.unmodifiableList(result);
    }

    public String[] getArray() {
        return getList().toArray(new String[0]);
    }

    /** Splits a string into parameters at blanks outside double quotes; the quotes are dropped. */
    public static List<String> parse(String string) {
        List<String> result = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inQuotes = false;
        boolean hasToken = false;
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (c == '"') {
                inQuotes = !inQuotes;
                hasToken = true;
            }
            else if (Character.isWhitespace(c) && !inQuotes) {
                if (hasToken) result.add(current.toString());
                current.setLength(0);
                hasToken = false;
            }
            else {
                current.append(c);
                hasToken = true;
            }
        }
        if (hasToken) result.add(current.toString());
        return result;
    }

    public void clearAll() {
        myParameters.clear();
        myGroups.clear();
    }

    /** Inserts a plain parameter at the index among the plain ones. */
    public void addAt(int index, String parameter) {
        myParameters.add(index, parameter);
    }
}
