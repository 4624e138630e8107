// Stand-in of the host platform: usage statistics gathered from each open project and summed.
package com.intellij.internal.statistic;

import com.intellij.internal.statistic.beans.UsageDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class AbstractApplicationUsagesCollector extends UsagesCollector {
    public abstract Set<UsageDescriptor> getProjectUsages(Project project);

    /** The usages of the open projects, the values of one key added up. */
    @Override
    public Set<UsageDescriptor> getUsages() {
        Map<String, Integer> sums = new TreeMap<>();
        for (Project project : ProjectManager.getInstance().getOpenProjects()) {
            for (UsageDescriptor usage : getProjectUsages(project)) sums.merge(usage.getKey(), usage.getValue(), Integer::sum);
        }
        Set<UsageDescriptor> result = new HashSet<>();
        for (Map.Entry<String, Integer> entry : sums.entrySet()) result.add(new UsageDescriptor(entry.getKey(), entry.getValue()));
        return result;
    }
}
