// Stand-in of the outside library debug-commons (org.rubyforge.debugcommons, the client side of the Ruby
// debugger back end; not served by Maven): the failure of a talk with the back end.
package org.rubyforge.debugcommons;

public class RubyDebuggerException extends Exception {
    public RubyDebuggerException(String message) {
        super(message);
    }

    public RubyDebuggerException(String message, Throwable cause) {
        super(message, cause);
    }
}
