/*
 * Chooses how a debugger value is shown by building a ValueRenderer for it, trying candidate
 * renderers in a fixed order and returning the first non-null one. Invalid values get an
 * InvalidValueRenderer at once. When the IDE is not CLion and renderers are enabled in settings,
 * registered extension factories run first, then the Cocoa renderers. The C renderers come last,
 * with a plain ValueRenderer as the final fallback. Subclasses supply the evaluation context and
 * switch optional steps through the protected flag methods.
 */
package com.jetbrains.cidr.execution.debugger.evaluation;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.Expirable;
import com.intellij.util.PlatformUtils;
import com.jetbrains.cidr.execution.debugger.CidrDebuggerSettings;
import com.jetbrains.cidr.execution.debugger.CidrStackFrame;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.CArrayValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.CFTypeValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.ClassValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.InvalidValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.NSCollectionValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.NSManagedObjectValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.NSObjectValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.PointerValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.SelectorValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.StructValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.ValueRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ValueRendererFactory {
  public ValueRendererFactory() {}

  @Deprecated() public boolean isCodeFragmentEvaluationSupported() {
    return false;
  }

  @Deprecated()
  public boolean supportsArrayEvaluation() {
    return false;
  }

  /**
   * Each subclass builds the context for one driver and stack frame; the expirable may be null.
   */
  public abstract EvaluationContext createEvaluationContext(@NotNull DebuggerDriver driver, @Nullable Expirable expirable, @NotNull CidrStackFrame frame);

  @NotNull
  public ValueRenderer createValueRenderer(@NotNull EvaluationContext evaluationContext, @NotNull CidrPhysicalValue value) throws ExecutionException {

    LLValue var = value.getVar();
    // An invalid value returns here, before any settings or extensions are read.
    if (!var.isValid()) {
      return new InvalidValueRenderer(value);
    } else {
      CidrDebuggerSettings settings = CidrDebuggerSettings.getInstance();
      // One flag gates both the extension factories and the Cocoa renderers; the C renderers below
      // run whatever it holds.
      boolean rendersEnabled = !PlatformUtils.isCLion() && settings.RENDERERS_ENABLED;
      if (rendersEnabled) {
        CustomValueRendererFactory[] factories = (CustomValueRendererFactory[]) CustomValueRendererFactory.EP_NAME.getExtensions();
        int factoryCount = factories.length;

        ValueRenderer result;
        // The first extension to return a non-null renderer wins, so extensions are asked in the
        // order getExtensions returns them.
        for (int index = 0; index < factoryCount; ++index) {
          CustomValueRendererFactory factory = factories[index];
          result = factory.createRenderer(value, var, evaluationContext);
          if (result != null) {

            return result;
          }
        }

        // supportsCocoa is false by default, so this step runs only in subclasses that override
        // it.
        if (settings.COCOA_RENDERERS_ENABLED && this.supportsCocoa()) {
          result = this.createOCRenderers(evaluationContext, value, settings.CORE_DATA_RENDERERS_ENABLED);
          if (result != null) {

            return result;
          }
        }
      }

      ValueRenderer cRenderer = this.createCRenderers(evaluationContext, value);
      if (cRenderer != null) {

        return cRenderer;
      } else {

        // This fallback means the method never returns null, as its @NotNull promises.
        return new ValueRenderer(value);
      }
    }
  }

  protected boolean supportsCocoa() {
    return false;
  }

  @Nullable
  protected ValueRenderer createOCRenderers(@NotNull EvaluationContext evaluationContext, @NotNull CidrPhysicalValue value, boolean coreDataRenderersEnabled) throws ExecutionException {

    LLValue var = value.getVar();
    ValueRenderer renderer = CFTypeValueRenderer.createIfCFType(value, var);
    if (renderer != null) {

      return renderer;
    } else {
      renderer = NSCollectionValueRenderer.createIfNSCollection(evaluationContext, value, var);
      if (renderer != null) {

        return renderer;
      } else {
        renderer = ClassValueRenderer.createIfClass(value, var);
        if (renderer != null) {

          return renderer;
        } else {
          // The managed-object renderer is tried only when the Core Data setting is on, and only
          // after the class check has failed.
          if (coreDataRenderersEnabled) {
            renderer = NSManagedObjectValueRenderer.create(value, evaluationContext);
            if (renderer != null) {

              return renderer;
            }
          }

          renderer = SelectorValueRenderer.createIfSelector(value, var);
          if (renderer != null) {

            return renderer;
          } else {

            return NSObjectValueRenderer.createIfObject(value, var);
          }
        }
      }
    }
  }

  /**
   * The default false goes to the C array renderer as its display-string option.
   */
  protected boolean printArrayDisplayString() {
    return false;
  }

  @Nullable
  protected ValueRenderer createCRenderers(@NotNull EvaluationContext evaluationContext, @NotNull CidrPhysicalValue value) throws ExecutionException {

    LLValue var = value.getVar();
    // Arrays are tested before pointers, so a value is treated as a pointer only if it is not a C
    // array. A struct is tried last, after both.
    ValueRenderer renderer = CArrayValueRenderer.createIfCArray(value, var, this.printArrayDisplayString());
    if (renderer != null) {

      return renderer;
    } else {
      renderer = PointerValueRenderer.createIfPointer(value, var);
      if (renderer != null) {

        return renderer;
      } else {
        // The child-referencing flag, true by default, is passed to the struct renderer, which may
        // return null so the caller falls back.
        boolean supportsChildVarReferencing = this.supportsVariableChildReferencing();

        return StructValueRenderer.createIfStruct(value, supportsChildVarReferencing, evaluationContext);
      }
    }
  }

  protected boolean supportsVariableChildReferencing() {
    return true;
  }
}
