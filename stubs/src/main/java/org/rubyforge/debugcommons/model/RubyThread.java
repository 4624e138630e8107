// Stand-in of the outside library debug-commons (org.rubyforge.debugcommons, the client side of the Ruby
// debugger back end; not served by Maven): a thread of the debugged Ruby process.
package org.rubyforge.debugcommons.model;

public class RubyThread {
    private final int myId;

    public RubyThread(int id) {
        myId = id;
    }

    public int getId() {
        return myId;
    }

    @Override
    public String toString() {
        return "Thread " + myId;
    }
}
