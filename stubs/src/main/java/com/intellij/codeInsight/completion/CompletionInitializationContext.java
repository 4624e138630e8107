// Stand-in of the host platform: what a contributor may prepare before completion starts.
package com.intellij.codeInsight.completion;

public class CompletionInitializationContext {
}
