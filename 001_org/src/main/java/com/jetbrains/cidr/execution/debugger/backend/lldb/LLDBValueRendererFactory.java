/*
 * Supplies LLDB sessions with plain EvaluationContext objects and turns on the Cocoa renderers,
 * because LLDB can evaluate Objective-C.
 */
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.intellij.openapi.util.Expirable;
import com.jetbrains.cidr.execution.debugger.CidrStackFrame;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.evaluation.EvaluationContext;
import com.jetbrains.cidr.execution.debugger.evaluation.ValueRendererFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renderers for values read through LLDB, which knows Objective-C, so the Cocoa renderers apply.
 */
public class LLDBValueRendererFactory extends ValueRendererFactory {
    @Override
    public EvaluationContext createEvaluationContext(@NotNull DebuggerDriver driver, @Nullable Expirable expirable, @NotNull CidrStackFrame frame) {
        // The context binds evaluation to this frame, and it stops working once the expirable
        // reports expiry.
        return new EvaluationContext(driver, expirable, frame);
    }

    @Override
    protected boolean supportsCocoa() {
        // Always true for this factory.
        return true;
    }
}
