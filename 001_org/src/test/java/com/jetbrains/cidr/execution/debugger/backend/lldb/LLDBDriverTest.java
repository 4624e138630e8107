/*
 * Builds a debug process over a scripted LLDB frontend and checks that the driver's start-up
 * applies the debugger settings and the given parameters to the frontend, and that console command
 * output reaches the process console. The first test turns values filtering off and enables STL
 * renderers, so the frontend gets the formatter import, has filtering off and has dynamic values
 * off. The second test passes no parameters, so no script is imported and filtering stays on.
 */
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.intellij.idea.Launcher;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.util.UserDataHolderBase;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.CidrDebuggerSettings;
import lldbfrontend.LLDBFrontend;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import static org.junit.Assert.*;

public class LLDBDriverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startupChainAppliesSettingsAndConsoleOutputReachesTheProcess() throws Exception {
        Launcher launcher = Launcher.start(folder.getRoot());
        // Set before the process is created, because the driver reads this setting during
        // start-up.
        CidrDebuggerSettings.getInstance().VALUES_FILTER_ENABLED = false;
        Logger log = Logger.getLogger("#com.jetbrains.cidr.execution.debugger");
        // Raises the debugger log to FINE for this test only; setLevel(null) in finally makes it
        // inherit its parent's level again.
        log.setLevel(Level.FINE);
        try {
            LLDBFrontend frontend = new LLDBFrontend();
            UserDataHolderBase parameters = new UserDataHolderBase();
            parameters.putUserData(LLDBDriver.ENABLE_STL_RENDERERS, true);
            CidrDebugProcess process = new CidrDebugProcess(frontend, parameters);

            assertTrue(((LLDBDriver)process.getDriver()).isReady());
            assertFalse(frontend.isDynamicValuesEnabled());
            assertEquals("no-dynamic-values", frontend.getSetting("target.prefer-dynamic-value"));
            assertFalse(frontend.isValuesFilteringEnabled());
            assertEquals(Collections.singletonList("lldb_formatters.jetbrains_stl_formatters"), frontend.getImportedScripts());
            // The frontend's log file is placed under the program's log path.
            assertEquals(PathManager.getLogPath() + "/lldb.log", frontend.getSetting("log-file"));

            process.getDriver().executeConsoleCommand("settings show target.prefer-dynamic-value");
            process.getDriver().executeConsoleCommand("bogus");
            process.getDriver().removeBreakpoint(7); // an unknown breakpoint is only logged
            // The output of both commands, including the error for the unknown one, appears in the
            // console in order, and removing the unknown breakpoint adds nothing.
            assertEquals("target.prefer-dynamic-value = no-dynamic-values\nerror: 'bogus' is not a valid command.\n", process.getConsoleText());
        }
        finally {
            log.setLevel(null);
            launcher.getProject().dispose();
            launcher.getApplication().dispose();
        }
    }

    @Test
    public void withoutStlRenderersTheChainSkipsTheImport() throws Exception {
        Launcher launcher = Launcher.start(folder.getRoot());
        LLDBFrontend frontend = new LLDBFrontend();
        CidrDebugProcess process = new CidrDebugProcess(frontend, new UserDataHolderBase());
        assertTrue(((LLDBDriver)process.getDriver()).isReady());
        assertTrue(frontend.getImportedScripts().isEmpty());
        // With no parameter turning filtering off, the frontend keeps values filtering on.
        assertTrue(frontend.isValuesFilteringEnabled());
        launcher.getProject().dispose();
        launcher.getApplication().dispose();
    }
}
