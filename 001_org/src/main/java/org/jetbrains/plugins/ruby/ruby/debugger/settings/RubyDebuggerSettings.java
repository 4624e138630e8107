package org.jetbrains.plugins.ruby.ruby.debugger.settings;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of the Ruby debugger, kept for the whole IDE.
 */
@State(
  name = "RubyDebuggerSettings",
  storages = @Storage(
    file = "$APP_CONFIG$/ruby.debugger.xml"
  )
)
public class RubyDebuggerSettings implements PersistentStateComponent<RubyDebuggerSettings.State> {
  private final State myState = new State();

  public static RubyDebuggerSettings getInstance() {
    return ServiceManager.getService(RubyDebuggerSettings.class);
  }

  @NotNull
  public State getState() {
    return myState;
  }

  public void loadState(final State state) {
    XmlSerializerUtil.copyBean(state, myState);
  }

  public static class State {
    /**
     * Whether the debugger back end reports what it does (the field name is the stored option).
     */
    public boolean VERBOSE_OUTPUT = false;

    public boolean isVerboseOutput() {
      return VERBOSE_OUTPUT;
    }

    public void setVerboseOutput(final boolean verboseOutput) {
      VERBOSE_OUTPUT = verboseOutput;
    }
  }
}
