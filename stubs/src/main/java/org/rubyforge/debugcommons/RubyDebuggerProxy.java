// Stand-in of the outside library debug-commons (org.rubyforge.debugcommons, the client side of the Ruby
// debugger back end; not served by Maven): the proxy through which the IDE asks the back end of a debugged
// Ruby process for its variables. No back end runs here: the proxy answers from the global variables it was
// given and from the variables of the frames it is asked about.
package org.rubyforge.debugcommons;

import org.rubyforge.debugcommons.model.RubyFrame;
import org.rubyforge.debugcommons.model.RubyVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RubyDebuggerProxy {
    private final List<RubyVariable> myGlobals;
    private boolean myFinished;

    public RubyDebuggerProxy(RubyVariable... globals) {
        myGlobals = new ArrayList<RubyVariable>(Arrays.asList(globals));
    }

    /** Waits until the back end can be asked; there is no connection to wait for here, only an end. */
    public void waitForDebuggerProxyReady() throws RubyDebuggerException {
        checkAlive();
    }

    public RubyVariable[] readGlobalVariables() throws RubyDebuggerException {
        checkAlive();
        return myGlobals.toArray(new RubyVariable[0]);
    }

    /**
     * The value of an expression in the frame. Only a name of the frame's variables, of the instance variables of
     * its self, or of the globals is known here; any other expression fails as the back end reports an unknown name.
     */
    public RubyVariable inspectExpression(RubyFrame frame, String expression) throws RubyDebuggerException {
        checkAlive();
        final String name = expression.trim();
        for (RubyVariable variable : frame.getVariables()) {
            if (variable.getName().equals(name)) return variable;
        }
        for (RubyVariable variable : frame.getVariables()) {
            if (!"self".equals(variable.getName())) continue;
            for (RubyVariable field : variable.getValue().getVariables()) {
                if (field.getName().equals(name)) return field;
            }
        }
        for (RubyVariable variable : myGlobals) {
            if (variable.getName().equals(name)) return variable;
        }
        throw new RubyDebuggerException("undefined local variable or method `" + name + "'");
    }

    /** The debugged process ended: the back end answers no more. */
    public void finish() {
        myFinished = true;
    }

    private void checkAlive() throws RubyDebuggerException {
        if (myFinished) throw new RubyDebuggerException("The debugged process has finished");
    }
}
