/*
 * Lets Foundation and CoreFoundation collections (arrays, dictionaries and sets, in Objective-C or
 * Swift) be expanded in the debugger by sending Objective-C messages to the inferior process.
 * createIfNSCollection decides whether a value qualifies and caches that answer per type.
 * willExpand then picks a key or object enumerator, and nextChild calls nextObject on it until it
 * is exhausted. For dictionaries, each key is paired with the value from objectForKey:.
 * getChildEvaluationExpression rebuilds an indexed expression for a child, using the
 * usesKeyEnumerator and isNSSet flags that willExpand sets, so it depends on willExpand having run
 * first.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLog;
import com.jetbrains.cidr.execution.debugger.CidrStackFrame;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrDebuggerTypesHelper;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrElementValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrValue;
import com.jetbrains.cidr.execution.debugger.evaluation.EvaluationContext;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NSCollectionValueRenderer extends EnumerableCollectionValueRenderer {

  /**
   * True for receivers that respond to keyEnumerator (dictionary-like). Children are then
   * key/value pairs.
   */
  private boolean usesKeyEnumerator;
  private boolean isNSSet;

  /**
   * Live enumerator object in the debuggee, created once in willExpand and advanced by each
   * nextChild call.
   */
  private LLValue enumerator;

  /**
   * Type names that qualify even when the value is not flagged as an NSObject; Swift optionals are
   * unwrapped before the lookup.
   */
  private static final Set<String> collectionTypeNames = ContainerUtil.newHashSet(
      "CFArrayRef", "CoreFoundation.CFArrayRef", "Foundation.NSArray",
      "CFDictionaryRef", "CoreFoundation.CFDictionaryRef", "Foundation.NSDictionary",
      "CFSetRef", "CoreFoundation.CFSetRef", "Foundation.NSSet");

  public NSCollectionValueRenderer(CidrPhysicalValue value, EvaluationContext frame) {
    super(value, frame);
  }

  @Nullable
  public static ValueRenderer createIfNSCollection(@NotNull EvaluationContext context,
                                                   @NotNull CidrPhysicalValue value,
                                                   @NotNull LLValue var)
      throws ExecutionException {
    ValueRenderer renderer = null;
    if (var.isValidPointer()) {
      String unwrappedType = CidrDebuggerTypesHelper.unwrapSwiftOptionalTypeIfNecessary(var.getBestType());
      if (value.isNSObject() || collectionTypeNames.contains(unwrappedType)) {
        CidrStackFrame.CachedTypeInfo typeInfo = context.getTypeInfo(var.getBestType());
        Boolean isCollection = typeInfo.isNSCollection();
        // A null result means this type has not been probed yet. The probe counts it as a
        // collection only if it responds to both count and objectEnumerator.
        if (isCollection == null) {
          try {
            final String pointer = EvaluationContext.cast(var.getPointer(), "id");
            final LLValue obj = context.evaluate(context.castIDToNumber("[" + pointer + " respondsToSelector: @selector(count)]", "int"),
                                              DebuggerDriver.StandardDebuggerLanguage.OBJC_PLUS_PLUS);

            final LLValue enu = context.evaluate(context.castIDToNumber("[" + pointer + " respondsToSelector: @selector(objectEnumerator)]", "int"),
                                              DebuggerDriver.StandardDebuggerLanguage.OBJC_PLUS_PLUS);
            isCollection = obj.isTrue() && enu.isTrue();
            typeInfo.setNSCollection(isCollection);
          }
          catch (DBCannotEvaluateException ignored) {
            CidrDebuggerLog.LOG.debug(ignored);
          }
        }
        if (isCollection != null && isCollection.booleanValue()) {
          renderer = new NSCollectionValueRenderer(value, context);
        }
      }
    }
    return renderer;
  }

  @Override
  protected int doComputeChildrenCount(@NotNull EvaluationContext parentFrame) throws DBCannotCollectVariablesException, ExecutionException, DBCannotEvaluateException {
    return (int)messageSendToSelf("count", "unsigned int", parentFrame).intValue();
  }

  @Override
  @Nullable
  protected CidrValue nextChild(EvaluationContext context) throws ExecutionException, DBCannotEvaluateException {
    // An invalid enumerator pointer ends the enumeration, for example when willExpand could not
    // obtain one.
    if (!enumerator.isValidPointer()) return null;
    LLValue currentValue = context.messageSend(enumerator, "nextObject");
    CidrValue cidrValue;
    if (usesKeyEnumerator) {
      // The value is looked up by sending objectForKey: with the current key to the collection.
      LLValue valueForKey = messageSendToSelf("objectForKey:" + EvaluationContext.cast(currentValue.getPointer(), "id"), context);
      cidrValue = nextMapElementValue(context, currentValue, valueForKey);
    }
    else {
      cidrValue = nextElementValue(currentValue, context);
    }
    return cidrValue;
  }

  @Override
  protected void willExpand(EvaluationContext context) throws ExecutionException, DBCannotCollectVariablesException, DBCannotEvaluateException {
    usesKeyEnumerator = messageSendToSelf("respondsToSelector:@selector(keyEnumerator)", "unsigned char", context).isTrue();
    if (usesKeyEnumerator) {
      this.enumerator = context.messageSend(myValue.getVar(), "keyEnumerator");
    }
    else {
      // Sets are recorded separately because their children are addressed through allObjects when
      // an element expression is rebuilt.
      isNSSet = messageSendToSelf("isKindOfClass:[NSSet class]", "unsigned char", context).isTrue();
      this.enumerator = context.messageSend(myValue.getVar(), "objectEnumerator");
    }
  }

  @Override
  protected boolean shouldPrintChildrenConsoleDescription() {
    return true;
  }

  @Override
  @NotNull
  public String getChildEvaluationExpression(@NotNull CidrPhysicalValue child, boolean parentIsContainer) {

    int index = ((CidrElementValue)child).getIndex();

    StringBuilder ev = new StringBuilder();

    String getOptionalProperty = null;

    // Sets and dictionaries are not indexed directly, so the index is applied to an array derived
    // from them: allObjects for sets, and allKeys or allValues for dictionary children depending
    // on whether the child is named "key".
    if (isNSSet) {
      getOptionalProperty = "allObjects";
    }
    else if (usesKeyEnumerator) {
      getOptionalProperty = ("key".equals(child.getName())) ? "allKeys" : "allValues";
    }

    if (myValue.isSwift()) {
      final String swiftTypeName = CidrDebuggerTypesHelper.unwrapSwiftOptionalTypeIfNecessary(myValue.getType());
      String toCastKeyword = null;
      // CoreFoundation types are bridged to their Foundation name so they can be subscripted, e.g.
      // "CoreFoundation.CFArrayRef" becomes "NSArray". With expression x, an optional, and index
      // 3, the result is "(x! as NSArray)[3]".
      if (swiftTypeName.startsWith("CoreFoundation.CF")) {
        toCastKeyword = swiftTypeName.replace("CoreFoundation.CF", "NS").replace("Ref", "");
      }
      if (toCastKeyword != null) ev.append('(');
      ev.append(myValue.getEvaluationExpression());
      if (myValue.isSwiftOptional()) {
        ev.append('!');
      }
      if (toCastKeyword != null) {
        ev.append(" as ").append(toCastKeyword).append(')');
      }
      if (getOptionalProperty != null) {
        ev.append('.').append(getOptionalProperty);
      }
      return ev.append("[").append(index).append(']').toString();
    }

    // In Objective-C, the owner is cast to id and sent objectAtIndex:, for a dictionary key at
    // index 2, "[[owner allKeys] objectAtIndex:2]".
    ev.append('[');
    String owner = EvaluationContext.cast(myValue.getEvaluationExpression(), "id");
    if (getOptionalProperty != null) {
      ev.append('[').append(owner).append(' ').append(getOptionalProperty).append(']');
    }
    else {
      ev.append(owner);
    }
    return ev.append(" objectAtIndex:").append(index).append(']').toString();
  }
}
