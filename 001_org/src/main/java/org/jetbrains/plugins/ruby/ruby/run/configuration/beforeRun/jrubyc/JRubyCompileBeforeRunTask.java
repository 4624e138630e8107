/*
 * Holds the settings of a JRuby compile step that runs before a launch: the target directory, the
 * heap size and extra options as strings, and a flag to empty the target first. writeExternal and
 * readExternal store them as attributes of one XML element. The setters ignore null, so after
 * construction, reading or setting, none of the strings is null.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.beforeRun.jrubyc;

import com.intellij.execution.BeforeRunTask;

import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

public class JRubyCompileBeforeRunTask extends BeforeRunTask<JRubyCompileBeforeRunTask> {

  public static final String COMPILER_TARGET_PATH = "COMPILER_TARGET_PATH";
  public static final String COMPILER_HEAP_SIZE = "COMPILER_HEAP_SIZE";
  public static final String COMPILER_ADDITIONAL_OPTIONS = "COMPILER_ADDITIONAL_OPTIONS";
  public static final String COMPILER_CLEAR_TARGET_DIRECTORY = "COMPILER_CLEAR_TARGET_DIRECTORY";

  private static final int defaultHeapSize = 400;
  private static final boolean defaultClearTarget = false;

  /**
   * Empty strings rather than null, so callers can use the values without null checks; the
   * constructor then sets the heap size to "400".
   */
  private String targetPath = "";
  private String heapSize = "";
  private String additionalOptions = "";
  private boolean clearTarget;

  protected JRubyCompileBeforeRunTask() {
    super(JRubyCompileBeforeRunTaskProvider.ID);

    heapSize = String.valueOf(defaultHeapSize);
    clearTarget = defaultClearTarget;
  }

  @Override
  public void writeExternal(Element element) {
    super.writeExternal(element);
    if (targetPath != null) {
      element.setAttribute(COMPILER_TARGET_PATH, targetPath);
    }
    if (heapSize != null) {
      element.setAttribute(COMPILER_HEAP_SIZE, heapSize);
    }
    if (additionalOptions != null) {
      element.setAttribute(COMPILER_ADDITIONAL_OPTIONS, additionalOptions);
    }

    element.setAttribute(COMPILER_CLEAR_TARGET_DIRECTORY, String.valueOf(clearTarget));
  }

  @Override
  public void readExternal(Element element) {
    super.readExternal(element);
    // A missing attribute becomes an empty string rather than the constructor default, so an
    // element with no heap size reads back as "" and not "400".
    targetPath = element.getAttributeValue(COMPILER_TARGET_PATH);
    if (targetPath == null) {
      targetPath = "";
    }

    heapSize = element.getAttributeValue(COMPILER_HEAP_SIZE);
    if (heapSize == null) {
      heapSize = "";
    }

    additionalOptions = element.getAttributeValue(COMPILER_ADDITIONAL_OPTIONS);
    if (additionalOptions == null) {
      additionalOptions = "";
    }

    // Boolean.valueOf gives false for a missing attribute and true only for "true" in any letter
    // case.
    clearTarget = Boolean.valueOf(element.getAttributeValue(COMPILER_CLEAR_TARGET_DIRECTORY));
  }

  public String getTargetPath() {
    return targetPath;
  }

  public String getHeapSize() {
    return heapSize;
  }

  public String getAdditionalOptions() {
    return additionalOptions;
  }

  public boolean clearTargetDirectory() {
    return clearTarget;
  }

  /**
   * A null argument leaves the current path as it is; the other string setters behave the same
   * way.
   */
  public void setTargetPath(@Nullable String targetPath) {
    if (targetPath != null) {
      this.targetPath = targetPath;
    }
  }

  public void setHeapSize(String heapSize) {
    if (heapSize != null) {
      this.heapSize = heapSize;
    }
  }

  public void setOptions(String additionalOptions) {
    if (additionalOptions != null) {
      this.additionalOptions = additionalOptions;
    }
  }

  public void setClearTarget(boolean clearTarget) {
    this.clearTarget = clearTarget;
  }
}
