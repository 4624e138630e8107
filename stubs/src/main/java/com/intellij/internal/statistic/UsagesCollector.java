// Stand-in of the host platform: collects usage statistics of one group.
package com.intellij.internal.statistic;

import com.intellij.internal.statistic.beans.GroupDescriptor;
import com.intellij.internal.statistic.beans.UsageDescriptor;

import java.util.Set;

public abstract class UsagesCollector {
    public abstract Set<UsageDescriptor> getUsages();

    public abstract GroupDescriptor getGroupId();
}
