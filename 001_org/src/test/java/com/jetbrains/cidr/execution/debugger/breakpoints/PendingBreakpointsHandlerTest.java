package com.jetbrains.cidr.execution.debugger.breakpoints;

import com.intellij.idea.Launcher;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import lldbfrontend.LLDBFrontend;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class PendingBreakpointsHandlerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void breakpointsWaitUntilTheModuleLoads() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    LLDBFrontend frontend = new LLDBFrontend();
    PendingBreakpointsHandler handler = new CidrDebugProcess(frontend, new UserDataHolderBase()).getBreakpointHandler();
    XLineBreakpoint<XBreakpointProperties> main = breakpoint("file:///src/main.c", 9);
    XLineBreakpoint<XBreakpointProperties> dropped = breakpoint("file:///src/main.c", 12);
    handler.registerBreakpoint(main);
    handler.registerBreakpoint(dropped);
    // Removed while still pending, so this breakpoint never reaches the frontend.
    handler.unregisterBreakpoint(dropped, false);
    assertEquals(Collections.emptyList(), new ArrayList<>(frontend.getBreakpoints()));

    frontend.loadModule("/bin/app");
    assertEquals(Collections.singletonList("/src/main.c:10"), new ArrayList<>(frontend.getBreakpoints()));

    handler.registerBreakpoint(breakpoint("file:///src/util.c", 19));
    handler.unregisterBreakpoint(main, false);
    // Once the module is loaded, the new breakpoint is added and the old one removed right away,
    // leaving only util.c.
    assertEquals(Arrays.asList("/src/util.c:20"), new ArrayList<>(frontend.getBreakpoints()));
    launcher.getProject().dispose();
    launcher.getApplication().dispose();
  }

  /**
   * A minimal line breakpoint that supplies only its file URL and line.
   */
  private static XLineBreakpoint<XBreakpointProperties> breakpoint(String url, int line) {
    return new XLineBreakpoint<XBreakpointProperties>() {
      @Override
      public String getFileUrl() {
        return url;
      }

      @Override
      public int getLine() {
        return line;
      }
    };
  }
}
