/*
 * Renders Core Foundation objects, other than arrays, dictionaries, sets, strings and numbers, by
 * asking the debuggee for their CFCopyDescription text. createIfCFType accepts only valid pointers
 * whose type names a CF type after any Swift optional is unwrapped. doComputeValue evaluates the
 * description and falls back to the base rendering if evaluation fails.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLog;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrDebuggerTypesHelper;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.EvaluationContext;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CFTypeValueRenderer extends ValueRenderer {
  private static final Set<String> cfTypeNames =
    ContainerUtil.newHashSet("CFArray", "CFDictionary", "CFSet", "CFString", "CFConstantString", "CFNumber");
  /**
   * Matches two forms. A C name such as "CFURLRef", "CFURL *" or "__NSCFURL *" is captured in
   * group 3, and a Swift name such as "CoreFoundation.CFURL" in group 8. The lazy capture leaves
   * any trailing Ref out of the name.
   */
  private static final Pattern cfTypePattern = Pattern.compile("(^(__NS)?(CF[A-Z].*?)((Ref)|( \\*))$)|(^CoreFoundation\\.(CF[A-Z].*?)(Ref)?$)");

  @Nullable
  public static ValueRenderer createIfCFType(final CidrPhysicalValue value, final LLValue var) {
    if (!var.isValidPointer()) return null;

    final String bestType = CidrDebuggerTypesHelper.unwrapSwiftOptionalTypeIfNecessary(var.getBestType());
    final Matcher matcher = cfTypePattern.matcher(bestType);
    if (!matcher.matches()) return null;

    String type = matcher.group(3) != null ? matcher.group(3) : matcher.group(8);
    // Names in cfTypeNames are refused, so "CFStringRef", which gives "CFString", returns null.
    if (type == null || cfTypeNames.contains(type)) return null;

    return new CFTypeValueRenderer(value);
  }

  private CFTypeValueRenderer(CidrPhysicalValue value) {
    super(value);
  }

  @Override
  protected boolean shouldPrintChildrenConsoleDescription() {
    return false;
  }

  @NotNull
  @Override
  protected String doComputeValue(@NotNull EvaluationContext context) throws ExecutionException {
    if (myValue.getVar().isValidPointer()) {
      try {
        // The pointer is cast to id so that the UTF8String message can be sent to the copied
        // description. The expression is evaluated as Objective-C++, and its readable value is the
        // text shown.
        String result = context.evaluate("(char *)[((id)CFCopyDescription(" + myValue.getVar().getPointer() + ")) UTF8String]",
                                         DebuggerDriver.StandardDebuggerLanguage.OBJC_PLUS_PLUS).getReadableValue();
        return result;
      }
      catch (DBCannotEvaluateException e) {
        // Evaluation failures are logged at debug level only and fall through to the base
        // rendering.
        CidrDebuggerLog.LOG.debug(e);
      }
    }

    String result = super.doComputeValue(context);
    return result;
  }
}
