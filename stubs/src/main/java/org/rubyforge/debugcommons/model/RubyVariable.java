// Stand-in of the outside library debug-commons (org.rubyforge.debugcommons, the client side of the Ruby
// debugger back end; not served by Maven): a named variable of a frame or of an object, or an entry of a hash
// (named by its key), with its value.
package org.rubyforge.debugcommons.model;

public class RubyVariable {
    private final String myName;
    private final RubyValue myValue;
    private final boolean myHashValue;
    private RubyVariable myParent;

    public RubyVariable(String name, RubyValue value) {
        this(name, value, false);
    }

    /** The variables inside the value get this one as their parent. */
    public RubyVariable(String name, RubyValue value, boolean hashValue) {
        myName = name;
        myValue = value;
        myHashValue = hashValue;
        value.myOwner = this;
        for (RubyVariable child : value.getVariables()) {
            child.myParent = this;
        }
    }

    public String getName() {
        return myName;
    }

    public RubyValue getValue() {
        return myValue;
    }

    /** Whether it is an entry of a hash rather than a variable. */
    public boolean isHashValue() {
        return myHashValue;
    }

    /** The variable whose value holds this one; null for a variable of a frame or a global. */
    public RubyVariable getParent() {
        return myParent;
    }

    /** The object id of its value, by which Ruby's ObjectSpace finds the object. */
    public String getObjectId() {
        return myValue.getObjectId();
    }

    @Override
    public String toString() {
        return myName + " = " + myValue.getValueString();
    }
}
