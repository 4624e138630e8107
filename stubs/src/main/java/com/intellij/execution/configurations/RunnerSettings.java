// Stand-in of the host platform: what a program runner keeps for one run configuration.
package com.intellij.execution.configurations;

public interface RunnerSettings {
}
