// Stand-in of the outside library debug-commons (org.rubyforge.debugcommons, the client side of the Ruby
// debugger back end; not served by Maven): a frame of a suspended thread's stack, as the back end reports it
// (its file, its line counted from 1, the method's name and the frame's variables).
package org.rubyforge.debugcommons.model;

public class RubyFrame {
    private final RubyThread myThread;
    private final String myFile;
    private final int myLine;
    private final String myName;
    private final RubyVariable[] myReported;
    private RubyVariable[] myVariables;

    public RubyFrame(RubyThread thread, String file, int line, String name, RubyVariable... variables) {
        myThread = thread;
        myFile = file;
        myLine = line;
        myName = name;
        myReported = variables;
    }

    public RubyThread getThread() {
        return myThread;
    }

    public String getFile() {
        return myFile;
    }

    public int getLine() {
        return myLine;
    }

    public String getName() {
        return myName;
    }

    /** The frame's variables, read once from the back end and then kept until the cache is cleared. */
    public synchronized RubyVariable[] getVariables() {
        if (myVariables == null) {
            myVariables = myReported.clone();
        }
        return myVariables;
    }

    public synchronized void clearCachedVariables() {
        myVariables = null;
    }
}
